/*
 * Holds one circle post, with every field filled by Gson from the server's JSON by name. Only the
 * like count and the user's like flag can change afterwards, so a like can be shown without
 * reloading the post. It crosses intents as one JSON string, like Article, so the image list and
 * the JSON text fields arrive unchanged.
 */
package com.renmeno.bdwenlv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.Gson;

/**
 * 圈子帖子：栏目、类型（2 为视频）、标题、正文、所在圈子、地址、发布人、发布时间（毫秒）、点赞数、评论数、当前用户是否已点赞（1）、是否已关注发布人（1）、图片及其尺寸（JSON）、视频及其封面和尺寸（JSON）
 * Parcelable: it travels in intents as its JSON.
 */
public class CircleTheme implements Parcelable {
    private String id;
    private String divcol;
    /**
     * Type 2 marks a video post, whose media are held in video, videoCover and videoMsg.
     */
    private int type;
    private String name;
    private String content;
    private String circleName;
    private String address;
    private String userId;
    private String userName;
    private String userPhoto;
    private long createTime;
    private int likes;
    private int comment;
    /**
     * These flags are ints rather than booleans, so they must be compared against 1.
     */
    private int myLike;
    private int follow;
    /**
     * imgBean lists the images, while imgMsg keeps their sizes as JSON text that this class never
     * parses.
     */
    private List<String> imgBean;
    private String imgMsg;
    private String video;
    private String videoCover;
    private String videoMsg;

    public String getId() {
        return id;
    }

    public String getDivcol() {
        return divcol;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getAddress() {
        return address;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikes() {
        return likes;
    }

    /**
     * Only likes and myLike have setters, so a screen can change these two after a like without
     * touching the rest of the post.
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComment() {
        return comment;
    }

    public int getMyLike() {
        return myLike;
    }

    public void setMyLike(int myLike) {
        this.myLike = myLike;
    }

    public int getFollow() {
        return follow;
    }

    public List<String> getImgBean() {
        return imgBean;
    }

    public String getImgMsg() {
        return imgMsg;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public String getVideoMsg() {
        return videoMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole post as one JSON string, including the image list.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CircleTheme> CREATOR = new Creator<CircleTheme>() {
        @Override
        public CircleTheme createFromParcel(Parcel in) {
            // Parses the single string that writeToParcel wrote back into a new post.
            return new Gson().fromJson(in.readString(), CircleTheme.class);
        }

        @Override
        public CircleTheme[] newArray(int size) {
            return new CircleTheme[size];
        }
    };
}

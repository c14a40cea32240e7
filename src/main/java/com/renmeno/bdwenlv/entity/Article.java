package com.renmeno.bdwenlv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * 文章：栏目、类型、样式、标题、来源、作者、摘要、封面（“,”隔开）、地址、发布时间、阅读数、图片宽高，以及赞同数、评论数和当前用户是否已赞同、已收藏
 * Parcelable: it travels in intents as its JSON.
 */
public class Article implements Parcelable {
    private String id;
    private String divcol;
    private int type;
    private Integer style;
    private String title;
    private String source;
    private String author;
    private String summary;
    private String covers;
    private String url;
    private Integer urlType;
    private String pubtime;
    private Integer readedNum;
    private Integer picWidth;
    private Integer picHeight;
    private long approveNum;
    private boolean approved;
    private long commentNum;
    private boolean collected;

    public String getId() {
        return id;
    }

    public String getDivcol() {
        return divcol;
    }

    public int getType() {
        return type;
    }

    public Integer getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public String getCovers() {
        return covers;
    }

    public String getUrl() {
        return url;
    }

    public Integer getUrlType() {
        return urlType;
    }

    public String getPubtime() {
        return pubtime;
    }

    public Integer getReadedNum() {
        return readedNum;
    }

    public Integer getPicWidth() {
        return picWidth;
    }

    public Integer getPicHeight() {
        return picHeight;
    }

    public long getApproveNum() {
        return approveNum;
    }

    public void setApproveNum(long approveNum) {
        this.approveNum = approveNum;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public long getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(long commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Article.class);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}

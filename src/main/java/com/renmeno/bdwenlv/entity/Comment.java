/*
 * Holds one article comment as read-only values filled by Gson. createtime stays the server's
 * string and is not parsed here, unlike CommentItem's createTime, which is a long in milliseconds.
 */
package com.renmeno.bdwenlv.entity;

/**
 * 文章评论：id、栏目、评论人头像和名称、所在地、内容、时间
 */
public class Comment {
    private String id;
    private String divcol;
    private String headpic;
    private String uname;
    private String location;
    private String content;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getDivcol() {
        return divcol;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getUname() {
        return uname;
    }

    public String getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}

/*
 * One live-room message, filled by deserialization; the time stays a server string and is not
 * parsed here.
 */
package com.selveno.bdlive.entity;

/**
 * 直播间的一条消息：发送人（头像、名称、性别 0 男 1 女）、时间和内容
 */
public class LiveMessage {
    private String userPhoto;
    private String userName;
    /**
     * An Integer rather than an int, so a missing value stays null instead of reading as 0.
     */
    private Integer sex;
    private String createTime;
    private String content;

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getSex() {
        return sex;
    }

    /** The time as the server sends it, e.g. "2024-05-01 20:15:00". */
    public String getCreateTimeString() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}

/*
 * Plain bean with a getter and setter for each field. MessageRoom carries the same fields under
 * the table's column names, so moving a room between the two means copying field by field.
 */
package com.yk.bdrecruit.entity;

/**
 * One chat room of the recruit message list, as the server lists it: its last message (HTML),
 * who sent it to whom, when, and how many messages are unread. id is the other party of the room.
 */
public class MessageList {
    /**
     * The value the adapter writes into a reply's data-to attribute.
     */
    private String id;
    /**
     * HTML, which the adapter renders with HtmlCompat.
     */
    private String message;
    private String name;
    private String companyName;
    /**
     * Unread messages; the adapter hides the badge when this is 0.
     */
    private int count;
    /**
     * Kept as the server's text; nothing here parses it.
     */
    private String sendTime;
    private int type;
    /**
     * Together with recipientUid, this tells MessageService who owns the room: whichever of the
     * two is not id.
     */
    private String senderUid;
    private String recipientUid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getRecipientUid() {
        return recipientUid;
    }

    public void setRecipientUid(String recipientUid) {
        this.recipientUid = recipientUid;
    }
}

/*
 * Mirror of MessageList whose snake_case fields and accessors follow the room table's columns.
 * MessageService.save writes each field to its column, and loadRooms reads each one back.
 */
package com.yk.bdrecruit.entity;

/**
 * A chat room as database.MessageService stores it (the fields of MessageList under the
 * table's column names). id is the other party of the room.
 */
public class MessageRoom {
    /**
     * Part of the table's key, together with the owner that save works out; saving an id that is
     * already stored for that owner replaces the row.
     */
    private String id;
    private String message;
    private String name;
    private String companyName;
    private int count;
    /**
     * Text: loadRooms sorts rooms by comparing these strings as they are, the greatest first.
     */
    private String send_time;
    private int type;
    private String sender_uid;
    private String recipient_uid;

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

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSender_uid() {
        return sender_uid;
    }

    public void setSender_uid(String sender_uid) {
        this.sender_uid = sender_uid;
    }

    public String getRecipient_uid() {
        return recipient_uid;
    }

    public void setRecipient_uid(String recipient_uid) {
        this.recipient_uid = recipient_uid;
    }
}

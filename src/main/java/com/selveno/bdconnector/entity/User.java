package com.selveno.bdconnector.entity;

/**
 * 登录用户
 */
public class User {
    private String id;
    private String token;
    private String photo;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}

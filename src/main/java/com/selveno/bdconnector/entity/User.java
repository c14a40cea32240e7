/*
 * Reflection fills id, token and anchor. photo is the only field that can be changed locally, and
 * it is kept when the user is saved again through UserSave.
 */
package com.selveno.bdconnector.entity;

import com.selveno.bdregion.entity.Anchor;

/**
 * 登录用户
 */
public class User {
    private String id;
    private String token;
    private String photo;
    /** The user's anchor identity, null when the user is no anchor. */
    private Anchor anchor;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}

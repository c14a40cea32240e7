/*
 * Request body that names one user to follow; the caller can only set it.
 */
package com.selveno.bdprofile.entity;

/**
 * 关注：被关注的用户id
 */
public class FollowParam {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

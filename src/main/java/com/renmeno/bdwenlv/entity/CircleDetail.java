/*
 * Holds one circle as read-only values filled by Gson from the server's JSON. There are no
 * setters, so its values change only when it is parsed again.
 */
package com.renmeno.bdwenlv.entity;

/**
 * 圈子：id、名称、图标、简介
 */
public class CircleDetail {
    private String id;
    private String name;
    private String icon;
    private String describes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescribes() {
        return describes;
    }
}

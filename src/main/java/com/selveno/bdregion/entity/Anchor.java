/*
 * Read-only record of one anchor with its id; it has getters only.
 */
package com.selveno.bdregion.entity;

/**
 * 主播身份：anchor 为是否主播，type 1 为直播间主人，其他类型只有直播权限
 */
public class Anchor {
    private String id;
    private boolean anchor;
    private int type;

    public String getId() {
        return id;
    }

    public boolean getAnchor() {
        return anchor;
    }

    public int getType() {
        return type;
    }
}

/*
 * Editable tab record. type is an Integer, so a tab whose type was never set returns null rather
 * than 0; id can be set but not read.
 */
package com.selveno.bdregion.entity;

/**
 * 圈子页的标签：名称和类型（0 视频、3 店铺、4 直播，-1 为本地加的关注标签）
 */
public class Tab {
    private String id;
    private Integer type;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

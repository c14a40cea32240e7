/*
 * Holds one immutable option of a selection list: its id, name, description and icon value, fixed
 * at construction in public final fields.
 */
package com.selveno.bdviews.entity;

/**
 * 底部选择框的一项：id、名称、说明和图标
 */
public class OptionItem {
    public final int id;
    public final String name;
    public final String description;
    public final int icon;

    public OptionItem(int id, String name, String description, int icon) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
    }
}

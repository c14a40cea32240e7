/*
 * Immutable value for one share-menu entry. ShareAdapter shows icon as a drawable resource id and
 * name as text, and passes type to the click listener.
 */
package com.selveno.bdbase.entity;

/**
 * One entry of the share menu: its icon, its label and the type its click reports (1 WeChat,
 * 2 Moments, 4 refresh, 5 copy, 9 report, ...).
 */
public class ShareItem {
    public final int icon;
    public final String name;
    public final int type;

    public ShareItem(int icon, String name, int type) {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }
}

/*
 * Read-only fields filled by deserialization. config stays raw JSON text, to be parsed by whoever
 * builds the page.
 */
package com.selveno.bdelements.entity;

/**
 * 页面：标题、类型和配置（JSON），由 PageFragmentFactory 按类型建成页面
 */
public class Page {
    private long id;
    private int type;
    private String title;
    private String config;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getConfig() {
        return config;
    }
}

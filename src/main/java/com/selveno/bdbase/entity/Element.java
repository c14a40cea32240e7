/*
 * A type string plus a JSON configuration. There are no setters or constructor, so both fields are
 * filled only by reflective deserialization such as Gson's and stay null when the data lacks them.
 */
package com.selveno.bdbase.entity;

import com.google.gson.JsonObject;

/**
 * 页面元素：类型（如 text、image）和它的配置
 */
public class Element {
    private String type;
    private JsonObject config;

    public String getType() {
        return type;
    }

    /** null for an element without configuration, which shows nothing. */
    public JsonObject getConfig() {
        return config;
    }
}

/*
 * Holds a city's id and name. Unlike the other entities it has setters, so it can be built by hand
 * as well as parsed.
 */
package com.renmeno.bdwenlv.entity;

/**
 * 城市地区
 */
public class Region {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Carries an id and a divcol for a request. There are only setters, so the values can leave the
 * object only through reflection.
 */
package com.selveno.bdconnector.entity;

/**
 * 通用请求参数：对象id和栏目
 */
public class CommonParam {
    private String id;
    private String divcol;

    public void setId(String id) {
        this.id = id;
    }

    public void setDivcol(String divcol) {
        this.divcol = divcol;
    }
}

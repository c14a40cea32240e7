/*
 * Wraps one page of records of type T; records is null when the source has none.
 */
package com.selveno.bdconnector.entity;

import java.util.List;

/**
 * 分页数据：一页的记录
 */
public class PageItem<T> {
    private List<T> records;

    public List<T> getRecords() {
        return records;
    }
}

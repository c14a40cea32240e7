/*
 * Read-only record of one preview; PreviewEditBottomWindow sends its id back when saving, so an
 * existing preview is updated.
 */
package com.selveno.bdregion.entity;

/**
 * 直播预告：标题和开播时间（yyyy-MM-dd HH:mm）
 */
public class Preview {
    private String id;
    private String title;
    private String startTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }
}

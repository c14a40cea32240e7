/*
 * Holds one recommended section as read-only values filled by Gson. channelId and count say which
 * articles to show and how many, while style and the two flags say how the section looks.
 */
package com.renmeno.bdwenlv.entity;

/**
 * 推荐栏目：频道、数量、标题、样式及是否显示标题和“更多”
 */
public class ContentItem {
    private int channelId;
    private int count;
    private String title;
    private boolean showTitle;
    private boolean showMore;
    private int style;

    public int getChannelId() {
        return channelId;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public int getStyle() {
        return style;
    }
}

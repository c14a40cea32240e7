/*
 * Read-only record of an uploaded file, filled by deserialization. The int fields default to 0
 * when absent, so a missing status reads as 0 and a missing image size as 0×0.
 */
package com.selveno.bdfiles.entity;

/**
 * 上传的文件：id、栏目、地址、原文件地址、处理状态（2 为处理完成）、视频尺寸（JSON）、视频封面、图片宽高
 */
public class Files {
    private String id;
    private String divcol;
    private String url;
    private String oldUrl;
    private int status;
    private String videoMsg;
    private String mcover;
    private int imgWidth;
    private int imgHeight;

    public String getId() {
        return id;
    }

    public String getDivcol() {
        return divcol;
    }

    public String getUrl() {
        return url;
    }

    public String getOldUrl() {
        return oldUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getVideoMsg() {
        return videoMsg;
    }

    public String getMcover() {
        return mcover;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }
}

package com.tencent.ocr.sdk.entity;

/** Stand-in for the Tencent OCR SDK (not served by Maven Central): what a scan reads from an ID card. */
public class IdCardOcrResult {
    private final String name;
    private final String sex;
    private final String idNum;

    public IdCardOcrResult(String name, String sex, String idNum) {
        this.name = name;
        this.sex = sex;
        this.idNum = idNum;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getIdNum() {
        return idNum;
    }
}

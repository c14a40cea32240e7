package com.tencent.ocr.sdk.common;

/** Stand-in for the Tencent OCR SDK (not served by Maven Central): receives the outcome of one scan. */
public interface ISdkOcrEntityResultListener {
    /** The recognised entity and the cropped card image as Base64. */
    void onProcessSucceed(Object result, String imageBase64);

    void onProcessFailed(String errorCode, String message, String requestId);
}

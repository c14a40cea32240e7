package com.tencent.ocr.sdk.common;

/** Stand-in for the Tencent OCR SDK (not served by Maven Central): the capture mode CertActivity sets. */
public enum OcrModeType {
    OCR_DETECT_AUTO_MANUAL
}

package com.tencent.ocr.sdk.common;

/** Stand-in for the Tencent OCR SDK (not served by Maven Central): the card sides CertActivity scans. */
public enum OcrType {
    IDCardOCR_FRONT,
    IDCardOCR_BACK
}

/*
 * Read-only holder: the two fields have getters but no setters, so they are filled only by
 * reflection, as a JSON converter does.
 */
package com.selveno.xsd.entity;

/**
 * The OCR SDK's key pair, as the server hands it out (see p7.SecretProvider).
 */
public class OcrSecret {
    private String decodeId;
    private String decodeKey;

    public String getDecodeId() {
        return decodeId;
    }

    public String getDecodeKey() {
        return decodeKey;
    }
}

package com.tencent.ocr.sdk.common;

/**
 * Stand-in for the Tencent OCR SDK (not served by Maven Central): the configuration CertActivity builds
 * from the secret. The stand-in recognises nothing, so it keeps no setting; a built config only marks the
 * SDK as initialised.
 */
public class OcrSDKConfig {
    private OcrSDKConfig() {
    }

    public static Builder newBuilder(String secretId, String secretKey, String tempToken) {
        return new Builder();
    }

    public static class Builder {
        public Builder ocrType(OcrType type) {
            return this;
        }

        public Builder setModeType(OcrModeType type) {
            return this;
        }

        public Builder setCropPortrait(boolean crop) {
            return this;
        }

        public OcrSDKConfig build() {
            return new OcrSDKConfig();
        }
    }
}

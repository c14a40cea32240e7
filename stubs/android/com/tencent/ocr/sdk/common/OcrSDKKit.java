package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent OCR SDK (not served by Maven Central). The camera and the recogniser are
 * played by {@link #handIn}: a run or a test hands in the card the next scan reads, and the scan delivers
 * it on the main thread, as the SDK does when its camera screen returns. A scan with nothing handed in,
 * or before initWithConfig / after release, reports an error instead.
 */
public class OcrSDKKit {
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();
    private static Object card;
    private static String cardImage;
    private OcrSDKConfig config;

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    /** The card (e.g. an IdCardOcrResult) and its cropped image (Base64) that the next scan reads. */
    public static synchronized void handIn(Object result, String imageBase64) {
        card = result;
        cardImage = imageBase64;
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        this.config = config;
    }

    public void startProcessOcrResultEntity(Activity activity, OcrType type, Object customConfigUi,
                                            Class<?> resultType, ISdkOcrEntityResultListener listener) {
        Object result;
        String image;
        synchronized (OcrSDKKit.class) {
            result = card;
            image = cardImage;
            card = null;
            cardImage = null;
        }
        boolean ready = config != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onProcessFailed("OcrSdk.NotInit", "OCR SDK 未初始化", null);
            } else if (!resultType.isInstance(result)) {
                listener.onProcessFailed("OcrSdk.NoCard", "未识别到证件", null);
            } else {
                listener.onProcessSucceed(result, image);
            }
        });
    }

    public void release() {
        config = null;
    }
}

/*
 * Exposes openImage to the page's JavaScript; a tapped picture's address goes to
 * ImageDetailActivity to be shown full screen. The page calls the object by the name it is
 * registered under on the WebView.
 */
package web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.yk.bdrecruit.activity.ImageDetailActivity;

/**
 * Reached by the anchor messages page as "imagelistner": a tapped picture opens full screen.
 */
public class ImageBridge {
    private final Context context;

    public ImageBridge(Context context) {
        this.context = context;
    }

    /** The picture on the image detail screen (type 2: an image). */
    @JavascriptInterface
    public void openImage(String url) {
        ImageDetailActivity.start(context, 2, url, null, "");
    }
}

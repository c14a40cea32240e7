package web;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * Reached by the anchor messages page as "imagelistner": a tapped picture opens full screen.
 */
public class ImageBridge {
    private final Context context;

    public ImageBridge(Context context) {
        this.context = context;
    }

    /** The picture on the image detail screen (type 2: an image), by the screen's name until it is in the build. */
    @JavascriptInterface
    public void openImage(String url) {
        context.startActivity(new Intent().setClassName(context, "com.yk.bdrecruit.activity.ImageDetailActivity")
                .putExtra("type", 2).putExtra("url", url));
    }
}

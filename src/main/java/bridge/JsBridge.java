/*
 * Exposes one method to the article page's script. WebView calls it off the main thread, so it
 * posts the load to the activity's UI thread before touching the screen.
 */
package bridge;

import android.webkit.JavascriptInterface;

import com.renmeno.bdwenlv.activity.ArticleActivity;

/**
 * The article page's own command ("ArticleJS"): open another article in this screen. It runs on the main
 * thread.
 */
public class JsBridge {
    private final ArticleActivity activity;

    public JsBridge(ArticleActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void loadArticle(String artid, String divcol) {
        activity.runOnUiThread(() -> activity.loadArticle(artid, divcol));
    }
}

/*
 * Connects native code to the anchor messages page. onPageFinished notifies an optional listener.
 * showMessages turns a message list into a JavaScript call to the page's showMessages. Sending
 * before the page has loaded would run the script before the page has defined that function, so
 * the listener is the point to start from.
 */
package web;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.List;

/**
 * The client of the anchor messages page: tells the listener when the page has loaded, and hands
 * messages to the page, which adds them below the ones it shows.
 */
public class ConversationWebClient extends WebViewClient {
    public interface PageLoadListener {
        void onPageLoaded();
    }

    private final WebView webView;
    private final Activity activity;
    private PageLoadListener listener;

    public ConversationWebClient(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void setPageLoadListener(PageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The listener is optional; without one, a finished load is ignored.
        if (listener != null) {
            listener.onPageLoaded();
        }
    }

    /** Calls the page's showMessages with the messages as JSON, on the main thread. */
    public void showMessages(List messages) {
        // Gson writes the list as a JSON array that becomes the script's literal argument, so two
        // messages give showMessages([{…},{…}]).
        String script = "showMessages(" + new Gson().toJson(messages) + ")";
        // evaluateJavascript has to run on the main thread, so calls from other threads are posted
        // to it here.
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }
}

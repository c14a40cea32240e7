/*
 * Tracks page loads for the web container and reports them through PageCallback. onPageStarted
 * reports loading, onReceivedError records a main-frame error code, and onPageFinished reports the
 * end of loading along with that code. The code is not cleared between loads, so the caller resets
 * it with setErrorCode before each one. Every event calls the callback without a null check, so it
 * must be set before any page loads.
 */
package webclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Page loading for the web container. An error of the main page is kept and reported (its WebViewClient error
 * code, e.g. -6 no connection, -8 timeout, -14 not found, -15 too many requests) when the page finishes;
 * 0 is reported for a page that loaded. The title view shows the given title, or the page's own title when
 * none is given. tel: links go to onCalling.
 */
public class BaseWebViewClient extends WebViewClient {
    private final TextView titleView;
    private String title;
    private int errorCode;
    private PageCallback pageCallback;

    public interface PageCallback {
        void onHideLoading();

        void onError(int errorcode);

        void onLoadingChanged(boolean onLoading);

        void onCalling(String phoneNum);
    }

    /**
     * The activity is accepted but not kept.
     */
    public BaseWebViewClient(Activity activity, TextView titleView, String title) {
        this.titleView = titleView;
        // May be empty, in which case onPageFinished shows the page's own title instead.
        this.title = title;
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    /** Set to 0 before a page is loaded. */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageCallback.onLoadingChanged(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        pageCallback.onLoadingChanged(false);
        pageCallback.onHideLoading();
        // Always reported, so a page that loaded passes 0, and the caller decides what to show
        // from the code.
        pageCallback.onError(errorCode);
        // A given title always wins. Only an empty one lets the page's title show, and a null page
        // title leaves the view unchanged.
        if (titleView != null && TextUtils.isEmpty(title) && view.getTitle() != null) {
            titleView.setText(view.getTitle());
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of sub-resources, such as a missing image, are ignored so they don't mark the
        // whole page as failed.
        if (request.isForMainFrame()) {
            errorCode = error.getErrorCode();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("tel:")) {
            // Passes the whole url, tel: prefix included. Returning true keeps the WebView from
            // trying to load it.
            pageCallback.onCalling(url);
            return true;
        }
        return false;
    }
}

/*
 * Holds the per-page state shared between the page's script and its native host. The
 * @JavascriptInterface methods are called from script, and the others from the host. isLoginListen
 * is true only while both loginListen and tokenPending are set, so clearing tokenPending alone is
 * enough to end it.
 */
package app.jsbridge;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.webview.MyWebView;
import com.selveno.webview.activity.BaseLinkActivity;
import com.selveno.webview.fragment.BaseLinkFragment;

/**
 * The page's bridge state: whether back walks the page's history, whether a page waits for a login, whether a
 * scanned link is opened by the app, and the page's host (the activity, and the fragment when the page is one).
 */
public class BaseJsBridge {
    public final BaseActivity activity;
    public final MyWebView webView;
    public final BaseFragment fragment;
    public Uri cameraUri;
    /** True from a login until the page takes the token with getToken. */
    public boolean tokenPending;
    private boolean loginListen;
    private boolean backEnable = true;
    private boolean scanOpen;

    public BaseJsBridge(BaseActivity activity, MyWebView webView, BaseFragment fragment) {
        this.activity = activity;
        this.webView = webView;
        this.fragment = fragment;
    }

    /**
     * Sets both flags together: turning listening on also marks a token as pending, and turning it
     * off clears that mark.
     */
    public void setLoginListen(boolean loginListen) {
        this.loginListen = loginListen;
        tokenPending = loginListen;
    }

    /** A login happened that the page has not taken yet. */
    public boolean isLoginListen() {
        return loginListen && tokenPending;
    }

    /** With false, back closes the page at once instead of walking its history. */
    @JavascriptInterface
    public void backEnable(boolean enable) {
        // WebView calls this from its JavaScript thread rather than the main thread, and it only
        // stores the flag that getBackEnable returns.
        backEnable = enable;
    }

    public boolean getBackEnable() {
        return backEnable;
    }

    public boolean isScanOpen() {
        return scanOpen;
    }

    /** Opens the QR scanner; with open, a scanned link is opened by the app, otherwise the text goes to the page. */
    @JavascriptInterface
    public void scanCode(boolean open) {
        // The flag is stored before the scanner starts, so it is already set whenever isScanOpen
        // is read for this scan.
        scanOpen = open;
        // When the page lives in a BaseLinkFragment the scan goes through that fragment; otherwise
        // it goes to the activity as a BaseLinkActivity.
        if (fragment instanceof BaseLinkFragment) {
            ((BaseLinkFragment) fragment).startQrScan();
        } else {
            ((BaseLinkActivity) activity).startScan();
        }
    }
}

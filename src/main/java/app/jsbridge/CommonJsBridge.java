/*
 * Has no methods and no state, so a page can only test whether this object exists.
 */
package app.jsbridge;

import com.selveno.webview.MyWebView;

/**
 * The object every page gets as "CommonJS", whatever its host: its presence tells a page that it runs inside
 * the app. The commands are on "JSMethods" (WebJsBridge), which only the listed hosts get.
 */
public class CommonJsBridge {
    public CommonJsBridge(MyWebView webView) {
    }
}

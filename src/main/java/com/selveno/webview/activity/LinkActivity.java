/*
 * Fills in the title, WebView, loading, error and URL fields that BaseLinkActivity declares, then
 * calls the inherited initWebView and loadPage(false). A denied host replaces the loading view
 * with an error text.
 */
package com.selveno.webview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.taldelia.app.R;

/**
 * A web page as a screen of its own, titled with the page's title.
 */
public class LinkActivity extends BaseLinkActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, LinkActivity.class).putExtra("url", url);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as an application context, because there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_link);
        titleView = findViewById(R.id.link_title);
        webView = findViewById(R.id.link_web);
        loadingView = findViewById(R.id.link_loading);
        errorView = findViewById(R.id.link_error);
        // The URL arrives only through the "url" extra that start sets.
        currentUrl = getIntent().getStringExtra("url");
    }

    @Override
    public void initPage() {
        initWebView();
        loadPage(false);
    }

    /** The user may not open this host: the screen says so in place of the web page. */
    @Override
    public void onAccessDenied() {
        loadingView.hide();
        errorView.setText("无权访问该页面");
        errorView.setVisibility(View.VISIBLE);
    }
}

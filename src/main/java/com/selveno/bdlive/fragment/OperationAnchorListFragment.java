/*
 * Fetches a live room's anchor messages with a MessageLoader and shows them in a WebView page
 * loaded from the app's assets. Messages are gathered in anchorMessages, and pageReady decides
 * where they go: before the page finishes loading they only accumulate, and the page-load callback
 * then pushes the whole list at once. After that, each load that brings new messages pushes only
 * those. loadMessages reads webClient once the page is ready, so initView must have run by then.
 */
package com.selveno.bdlive.fragment;

import loader.MessageLoader;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdlive.R;
import com.selveno.bdlive.entity.LiveMessage;
import com.selveno.bdlive.entity.OperationMessage;

import web.ConversationWebClient;
import web.ImageBridge;

import java.util.ArrayList;
import java.util.List;

public class OperationAnchorListFragment extends BaseFragment {
    public String liveId;
    public MessageLoader messageLoader;

    public WebView webView;
    public ConversationWebClient webClient;

    /**
     * Holds every anchor message taken so far; its size is the offset at which the next load's new
     * messages begin.
     */
    public List anchorMessages = new ArrayList();
    /**
     * Set to true only by the page-load callback in initView and never reset.
     */
    public boolean pageReady = false;

    public OperationAnchorListFragment() {
    }

    /** Constructor with live ID */
    public OperationAnchorListFragment(String liveId) {
        this.liveId = liveId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_live_message_anchor;
    }

    @Override
    public void initParams(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
        // Load initial messages
        loadMessages();
    }

    // ===================== 消息加载 =====================

    /** Load anchor messages and push them to the page once it is ready */
    public void loadMessages() {
        // The loader is built once and reused, so repeated calls only trigger a new load for
        // liveId.
        if (messageLoader == null) {
            messageLoader = new MessageLoader(activity, this, new MessageLoader.MessageCallback() {
                @Override
                public void onLoaded(OperationMessage msg) {
                    List<LiveMessage> messages = msg.getZb();
                    // Only a load that returns more messages than are already held is taken, and only
                    // the messages after the held ones are added; an equal or shorter result is ignored.
                    if (messages != null && anchorMessages.size() < messages.size()) {
                        // Example: with 3 messages held and a result of 5, subList(3, 5) takes the
                        // last two, which are appended and pushed.
                        List<LiveMessage> added = messages.subList(anchorMessages.size(), messages.size());
                        anchorMessages.addAll(added);
                        if (pageReady) {
                            // Only the new slice is sent, because the page already shows the
                            // earlier messages.
                            webClient.showMessages(added);
                        }
                    }
                }

                @Override
                public void error(int code, String msg) {
                }

                @Override
                public void finish() {
                }
            });
        }
        messageLoader.load(liveId);
    }

    // ===================== WebView 配置 =====================

    /** Configure WebView settings */
    public void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        // This second call replaces the NARROW_COLUMNS value set above, so TEXT_AUTOSIZING is the
        // layout algorithm in effect.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The page needs scripts enabled both to render messages and to reach the "imagelistner"
        // interface added in initView.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initView(View view) {
        // Initialize WebView and conversation client
        webView = view.findViewById(R.id.chart_content);
        // Settings are applied before loadUrl so the asset page loads with them.
        configureWebSettings();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webClient = new ConversationWebClient(webView, activity);
        webClient.setPageLoadListener(new ConversationWebClient.PageLoadListener() {
            @Override
            public void onPageLoaded() {
                pageReady = true;
                // Pushes everything gathered before the page became ready, covering loads that
                // finished first.
                if (anchorMessages.size() > 0) {
                    webClient.showMessages(anchorMessages);
                }
            }
        });
        webView.setWebViewClient(webClient);
        webView.loadUrl("file:///android_asset/anchor_conversation.html");
        webView.addJavascriptInterface(new ImageBridge(view.getContext()), "imagelistner");
    }

    // ===================== 生命周期 =====================

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
            // Flush cookies to persistent storage
            CookieManager.getInstance().flush();
        }
    }

    @Override
    public void onPause() {
        // Pauses the page and the WebView timers while the fragment is hidden; onResume restarts
        // them.
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading is stopped before destroy so no page work continues on a destroyed view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }
}

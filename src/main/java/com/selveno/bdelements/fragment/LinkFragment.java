/*
 * Shows a web page inside BaseFragment's flow. initParams takes the address from the JSON in the
 * "config" argument. initView wires the web, loading and error views into the inherited fields.
 * initData then sets up the web view and loads the page. A denied host replaces the page with an
 * error text.
 */
package com.selveno.bdelements.fragment;

import android.os.Bundle;
import android.view.View;

import com.selveno.webview.fragment.BaseLinkFragment;

import net.taldelia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web page as a page of the app: the address is the "link" of its "config" argument (JSON).
 */
public class LinkFragment extends BaseLinkFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_link;
    }

    @Override
    public void initParams(Bundle savedInstanceState) {
        try {
            // A missing config becomes "{}", and a missing "link" key makes optString return "",
            // so the address is empty rather than null.
            url = new JSONObject(savedInstanceState.getString("config", "{}")).optString("link");
        } catch (JSONException e) {
            // Malformed JSON also leaves an empty address, and no exception reaches the caller.
            url = "";
        }
    }

    @Override
    public void initView(View rootView) {
        // Assigned here so the fields are set before initData, which BaseFragment always calls
        // after initView.
        webView = rootView.findViewById(R.id.link_web);
        loadingView = rootView.findViewById(R.id.link_loading);
        netErrorView = rootView.findViewById(R.id.link_error);
    }

    @Override
    public void initData() {
        setupWebView();
        loadHomePage(false);
    }

    /** The user may not open this host: the page says so in place of the web page. */
    @Override
    public void onAccessDenied() {
        // Hides the loading view and shows the error view with a fixed text in place of the page.
        loadingView.hide();
        netErrorView.setText("无权访问该页面");
        netErrorView.setVisibility(View.VISIBLE);
    }
}

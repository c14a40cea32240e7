/*
 * One shared instance, reached through getInstance, holds state that the web screens read and
 * write. Each setter replaces the previous value; nothing is merged or queued.
 */
package com.selveno.webview;

import android.app.Activity;

import app.jsbridge.WebJsBridge;

/**
 * What the web pages share across the app: the bridge of the page in front, the message push switch the pages
 * show and turn, and the video player the app registers for the pages' videos.
 */
public class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();

    private WebJsBridge jsBridge;
    /**
     * Starts on; each refreshPushState call flips it, so two calls in a row leave it as it was.
     */
    private boolean pushEnabled = true;
    /**
     * Null until the app registers a player, so callers of getVideoPlayer must handle null.
     */
    private VideoPlayer videoPlayer;

    public interface VideoPlayer {
        void play(Activity activity, String url);
    }

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /** The bridge of the page in front, null when none is open. */
    public void setJsBridge(WebJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /** Turns the message push switch over. */
    public void refreshPushState() {
        pushEnabled = !pushEnabled;
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }
}

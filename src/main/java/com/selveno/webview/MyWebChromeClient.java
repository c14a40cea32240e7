/*
 * Forwards WebView page events to a ChromeClientCallback set with setCallback, which must be in
 * place before the WebView calls in. A file choice runs in steps. onShowFileChooser hands the
 * WebView's callback to the host and asks it to start an intent. The host then handles the result,
 * reads getCameraUri or getVideoUri for a capture, and calls clearChooserState. The choosing flag
 * and the two Uris carry state between those steps.
 */
package com.selveno.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Page events for the web container: loading done, full-screen video, and the page's file inputs. A file input
 * opens the picker for its accepted types, or the camera when the input asks for a capture (a video recorder
 * when it accepts videos); the picture or video taken is written to the URI that getCameraUri / getVideoUri
 * give, as the camera returns no data.
 */
public class MyWebChromeClient extends WebChromeClient {
    private final Activity activity;
    private ChromeClientCallback callback;
    /**
     * Non-null only while a full-screen view is shown. onHideCustomView uses it to ignore extra
     * hide calls.
     */
    private FullscreenHolder fullscreenHolder;
    private CustomViewCallback customViewCallback;
    private boolean choosing;
    /**
     * Only one of cameraUri and videoUri is set, and only for a capture: cameraUri for a photo,
     * videoUri for a video. Both are null when the picker is used.
     */
    private Uri cameraUri;
    private Uri videoUri;

    public interface ChromeClientCallback {
        void onHideLoading();

        void onShowCustomView(FullscreenHolder view, FrameLayout.LayoutParams params);

        void onHideCustomView(FullscreenHolder view);

        /** The page finished loading; one waiting for a login is loaded again. */
        void onLoginRefresh();

        /** A file choice still open is dropped before the next one starts. */
        void onCancelFileChooser();

        void onShowFileChooser(ValueCallback callback);

        void onStartFileChooser(Intent intent);
    }

    /** Holds a page's full-screen view over the whole window, on black. */
    public static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Activity activity) {
            super(activity);
            setBackgroundColor(Color.BLACK);
        }
    }

    public MyWebChromeClient(Activity activity, MyWebView webView) {
        this.activity = activity;
    }

    public void setCallback(ChromeClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            callback.onHideLoading();
            callback.onLoginRefresh();
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        fullscreenHolder = new FullscreenHolder(activity);
        fullscreenHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.customViewCallback = customViewCallback;
        callback.onShowCustomView(fullscreenHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (fullscreenHolder == null) {
            return;
        }
        callback.onHideCustomView(fullscreenHolder);
        // The holder is cleared before the WebView is told, so a repeated hide returns early.
        fullscreenHolder = null;
        customViewCallback.onCustomViewHidden();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        if (choosing) {
            // An earlier choice that is still open goes to the host to drop before this one
            // replaces it.
            callback.onCancelFileChooser();
        }
        choosing = true;
        // Cleared so that a Uri from an earlier capture is never read for this choice.
        cameraUri = null;
        videoUri = null;
        callback.onShowFileChooser(filePathCallback);
        Intent intent;
        if (!params.isCaptureEnabled()) {
            intent = params.createIntent();
        } else if (String.join(",", params.getAcceptTypes()).contains("video")) {
            videoUri = newFileUri(Environment.DIRECTORY_MOVIES, ".mp4");
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        } else {
            cameraUri = newFileUri(Environment.DIRECTORY_PICTURES, ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        callback.onStartFileChooser(intent);
        // Returning true tells the WebView that the app will answer the chooser through
        // filePathCallback.
        return true;
    }

    private Uri newFileUri(String directory, String suffix) {
        // A file in the app's external files directory for that media type, named by the current
        // time in milliseconds.
        File file = new File(activity.getExternalFilesDir(directory), System.currentTimeMillis() + suffix);
        // The authority must match a FileProvider declared by the app whose paths cover these
        // directories.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    /** The result of the open file choice has arrived. */
    public void clearChooserState() {
        // Only the flag is reset, so the capture Uris stay readable until the next choice starts.
        choosing = false;
    }

    public Uri getCameraUri() {
        return cameraUri;
    }

    public Uri getVideoUri() {
        return videoUri;
    }
}

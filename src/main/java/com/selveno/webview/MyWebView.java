/*
 * Turns a download the page starts into two steps. The download listener keeps the link and its
 * MIME type, then tells the WebListener the file name guessed from the link, Content-Disposition
 * and type. The host answers by calling startDownload with that name or another, which enqueues
 * the kept link with DownloadManager. Only the latest request is kept, so the host's answer always
 * goes to the last download the page asked for.
 */
package com.selveno.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView: scripts and DOM storage on. A link that is a file to download is handed to the
 * WebListener with the name it would be saved under; the host asks for what it needs and then calls
 * startDownload, which saves that file in the public Download directory.
 */
public class MyWebView extends WebView {
    private WebListener webListener;
    /**
     * Overwritten by every download the page starts, together with downloadMimeType; startDownload
     * reads whichever pair came last.
     */
    private String downloadUrl;
    private String downloadMimeType;

    public interface WebListener {
        void onDownloadRequest(String filename);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            downloadUrl = url;
            downloadMimeType = mimeType;
            // With no listener set, the link is still kept but nobody is told, so no download
            // starts from here.
            if (webListener != null) {
                webListener.onDownloadRequest(URLUtil.guessFileName(url, contentDisposition, mimeType));
            }
        });
    }

    public void setWebListener(WebListener webListener) {
        this.webListener = webListener;
    }

    /** Downloads the file last asked for under the given name, with a notification when it is done. */
    public void startDownload(String filename) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                .setMimeType(downloadMimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        ((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}

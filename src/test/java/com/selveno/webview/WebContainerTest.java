/*
 * Exercises LinkActivity, the in-app WebView container, through Robolectric shadows. open stores
 * the allowed hosts under preference "white"/"list" before the activity is created with a "url"
 * extra, so each test fixes the allow-list first. The tests call the activity's web client, chrome
 * client, JS bridge and download listener directly, then read the shadow's last loaded URL, last
 * evaluated JavaScript or started intents. The static helpers at the end build the minimal
 * request, error and chooser-parameter objects the framework would otherwise supply.
 */
package com.selveno.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.client.android.Intents;
import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.SharedPreferencesUtil;
import com.selveno.bdviews.function.NetErrView;
import com.selveno.webview.activity.LinkActivity;

import net.taldelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    /**
     * The route sits after "#", and the host pages.example.org is the one most tests list.
     */
    private static final String PAGE = "https://pages.example.org/app/#/home";

    /**
     * With no hosts given, an empty list is stored and no host is listed. The list is written
     * before setup so it is in place when the activity is created.
     */
    private ActivityController<LinkActivity> open(String url, String... listedHosts) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.putList(context, "white", "list", Arrays.asList(listedHosts));
        Intent intent = new Intent(context, LinkActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(LinkActivity.class, intent).setup();
    }

    private static ShadowWebView web(LinkActivity activity) {
        return shadowOf(activity.webView);
    }

    @Test
    public void listedHostGetsTheCommandsAndThePageLoads() {
        LinkActivity listed = open(PAGE, "pages.example.org").get();
        assertEquals(PAGE, web(listed).getLastLoadedUrl());
        // A listed host gets both bridges.
        assertNotNull(web(listed).getJavascriptInterface("JSMethods"));
        assertNotNull(web(listed).getJavascriptInterface("CommonJS"));

        LinkActivity other = open("https://other.example.org/x", "pages.example.org").get();
        // An unlisted host gets CommonJS only, so JSMethods depends on the allow-list.
        assertNull(web(other).getJavascriptInterface("JSMethods"));
        assertNotNull(web(other).getJavascriptInterface("CommonJS"));
    }

    @Test
    public void loadErrorShowsRetryViewAndRetryReloads() {
        LinkActivity activity = open(PAGE, "pages.example.org").get();
        NetErrView errorView = activity.findViewById(R.id.link_error);
        // -8 is WebViewClient.ERROR_TIMEOUT, which the retry view shows as "连接超时". The error alone
        // does not show the view; the page-finished call that follows does.
        activity.webClient.onReceivedError(activity.webView, mainFrameRequest(), error(-8));
        activity.webClient.onPageFinished(activity.webView, PAGE);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("连接超时", ((TextView) errorView.getChildAt(0)).getText().toString());
        // Loading a blank page first means the later check on the last loaded URL can only pass if
        // retry really reloaded PAGE.
        activity.webView.loadUrl("about:blank");

        // Child 1 of the error view is the retry control.
        errorView.getChildAt(1).performClick();
        assertEquals(PAGE, web(activity).getLastLoadedUrl());
        // A finish with no error in between hides the retry view again.
        activity.webClient.onPageFinished(activity.webView, PAGE);
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        LinkActivity activity = open(PAGE, "pages.example.org").get();
        // A second load gives the WebView two history entries.
        activity.webView.loadUrl("https://pages.example.org/app/#/detail?id=3");

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The looper is idled so that work posted by the key handling has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, activity.webView.getUrl());
        assertTrue(!activity.isFinishing());

        // With no history left, back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenFilesGoBackToThePage() {
        LinkActivity activity = open(PAGE, "pages.example.org").get();
        // A one-element array holds the result because the lambda cannot assign a local variable.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> pageCallback = uris -> received[0] = uris;
        activity.chromeClient.onShowFileChooser(activity.webView, pageCallback, chooserParams(false));

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is the intent from chooserParams' createIntent, since capture is off.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/5");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The single data URI of the result reaches the page as a one-element array.
        assertEquals(Collections.singletonList(picked), Arrays.asList(received[0]));
    }

    @Test
    public void downloadAsksForStorageThenSavesUnderTheFileName() {
        LinkActivity activity = open(PAGE, "pages.example.org").get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P so that the download goes down the storage-permission path. The
        // finally block restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            web(activity).getDownloadListener().onDownloadStart("https://pages.example.org/files/report.pdf", "ua",
                    "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the shadow before the result callback, so the activity
        // finds it held when the download resumes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request saved = shadowOf(downloads).getRequest(0);
        // The file name comes from the Content-Disposition header: filename="report.pdf" is saved
        // under Download/report.pdf.
        assertTrue(shadowOf(saved).getDestination().getPath().endsWith("/Download/report.pdf"));
    }

    @Test
    public void scannedTextGoesToThePage() {
        LinkActivity activity = open(PAGE, "pages.example.org").get();
        // false means the scanned text goes back to the page rather than being opened.
        activity.jsBridge.scanCode(false);

        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "it's\n1"));
        shadowOf(Looper.getMainLooper()).idle();
        // The text is escaped for a single-quoted JavaScript string. it's plus a newline becomes
        // it\'s\n1 inside getqrcode('...').
        assertEquals("javascript:getqrcode('it\\'s\\n1')", web(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void aScannedLinkIsOpenedByTheAppWhenThePageAsksSo() {
        LinkActivity activity = open(PAGE, "pages.example.org").get();
        // true asks for a scanned link to be opened by the app.
        activity.jsBridge.scanCode(true);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "https://pages.example.org/sign?id=4"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The link opens in a new LinkActivity with the scanned URL as its "url" extra, instead of
        // being handed to the page.
        assertEquals(LinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://pages.example.org/sign?id=4", next.getStringExtra("url"));
    }

    @Test
    public void aPhotoTakenForTheFileInputGoesToThePage() {
        LinkActivity activity = open(PAGE, "pages.example.org").get();
        Uri[][] received = new Uri[1][];
        activity.chromeClient.onShowFileChooser(activity.webView, uris -> received[0] = uris, chooserParams(true));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // With capture enabled the chooser starts the camera instead of the content picker.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data intent, so the page receives the EXTRA_OUTPUT URI set
        // on the camera intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), received[0][0]);
    }

    @Test
    public void loginTellsThePageTheToken() {
        ActivityController<LinkActivity> controller = open(PAGE, "pages.example.org");
        AccountStore.save(controller.get(), "token-1", "user-1");
        // Pausing and resuming after the account is saved makes the activity pass the token to the
        // page, quoted as a JSON-style string.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setToken(\"token-1\")", web(controller.get()).getLastEvaluatedJavascript());
    }

    /**
     * Describes a main-frame GET for PAGE, with no redirect, gesture or headers.
     */
    static WebResourceRequest mainFrameRequest() {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(PAGE);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * The description is only "error <code>", so a timeout text shown on screen can come only from
     * the code.
     */
    static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() {
                return code;
            }

            public CharSequence getDescription() {
                return "error " + code;
            }
        };
    }

    /**
     * Accepts images in single-file open mode. The capture flag decides whether the activity takes
     * the camera route, and createIntent supplies the content-picker intent.
     */
    static WebChromeClient.FileChooserParams chooserParams(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        };
    }
}

/*
 * A base WebView screen that connects a MyWebView to its page and chrome clients, JS bridges,
 * downloads, fullscreen video, the file chooser and QR scanning, and ties the WebView's pause,
 * resume and destroy to the fragment lifecycle. Subclasses assign the view fields, call
 * setupWebView once, then call loadHomePage. loadHomePage checks two whitelists kept in shared
 * preferences; when a list is missing it starts a remote check whose success callback runs
 * loadHomePage again. The jsBridge built in setupWebView is registered with WebViewManager and
 * read by the scan, back-navigation and login-refresh paths, so those paths assume setupWebView
 * has already run.
 */
package com.selveno.webview.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.selveno.bdbase.fragment.CheckLoginFragment;
import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.SharedPreferencesUtil;
import com.selveno.bdviews.function.NetErrView;
import com.selveno.bdviews.loading.LoadingView;
import com.selveno.tools.activity.CustomCaptureActivity;
import com.selveno.webview.MyWebChromeClient;
import com.selveno.webview.MyWebView;
import com.selveno.webview.WebViewManager;
import com.journeyapps.barcodescanner.ScanContract;

import permission.PermissionChecker;
import permission.StoragePermissions;

import router.AccountRouter;

import webclient.BaseWebViewClient;

import app.jsbridge.WebJsBridge;
import app.jsbridge.CommonJsBridge;

import checker.AppListChecker;
import checker.LoginChecker;

import java.util.List;

import org.json.JSONObject;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import util.UrlUtil;

import dialog.DialogUtil;

import b3.AppConfig;

import immersive.ImmersiveUtil;

import toast.ToastUtils;

import c3.WebCallback;

public abstract class BaseLinkFragment extends CheckLoginFragment {
    public TextView titleView;
    public LoadingView loadingView;
    public MyWebView webView;
    public BaseWebViewClient webViewClient;
    public MyWebChromeClient chromeClient;
    public NetErrView netErrorView;
    /**
     * The WebView's pending chooser callback, stored by onShowFileChooser. handleFileChooserResult
     * completes it with the picked URIs and then clears it; a cancel passes it null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public WebJsBridge jsBridge;
    /**
     * Created lazily by startWhiteListCheck and reused on later checks.
     */
    public AppListChecker appListChecker;
    public String url;
    /**
     * Created lazily by startAppListCheck and reused on later checks.
     */
    public LoginChecker loginChecker;
    /**
     * Registered in onCreate and launched by startQrScan; results arrive in onScanResult.
     */
    public ActivityResultLauncher scanLauncher;

    // JS 执行结果不做处理
    public static void handleJsResult(String result) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration has to happen here, because registerForActivityResult must be called before
        // the fragment reaches STARTED.
        scanLauncher = registerForActivityResult(new ScanContract(),
                result -> onScanResult(result));
    }

    @Override
    public void onDestroy() {
        // Loading a blank page and then empty content stops the running page before destroy.
        // Nulling the field makes the later lifecycle callbacks, which all null-check, skip the
        // WebView.
        if (webView != null) {
            // webView生命周期的销毁
            webView.loadUrl("about:blank");
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        // Drops the bridge registered in setupWebView so WebViewManager no longer holds this
        // fragment's bridge after destroy.
        WebViewManager.getInstance().setJsBridge(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers is process-wide: it pauses JavaScript timers for every WebView in the
            // app, not only this one. That is why resume must always pair with it.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLoginCancelled() {

    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // This mirrors onPause and onResume for cases where the fragment is hidden or shown
        // without a lifecycle change.
        if (!visible) { // 不可见时暂停
            if (webView != null) {
                webView.onPause();
                webView.pauseTimers();
            }
            return;
        }
        // 可见时恢复
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Returns silently if webView is unset, so subclasses must assign webView, and the views it
     * uses, before calling this. jsBridge is created last, so it is only non-null after this
     * method has finished.
     */
    public void setupWebView() {
        if (webView == null) {
            return;
        }
        if (netErrorView != null) {
            netErrorView.setClickListener(() -> stopLoadingAndReload());
        }
        webView.setWebListener(new MyWebView.WebListener() {

            @Override
            public void onDownloadRequest(String filename) {
                // 检查和申请权限
                String[] permissions = StoragePermissions.get();
                // An empty array means no runtime storage permission is needed on this SDK level,
                // so the download starts at once.
                if (permissions.length <= 0) {
                    // 无需权限
                    webView.startDownload(filename);
                    return;
                }
                if (PermissionChecker.hasAll(permissions, activity)) {
                    // 获取到了权限
                    webView.startDownload(filename);
                    return;
                }
                // 提示说明
                boolean shouldShow = false;
                // Rationale queries exist only from API 23. Below that, shouldShow stays false and
                // no explanation dialog is shown. Only the first permission is asked about.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    shouldShow = shouldShowRequestPermissionRationale(permissions[0]);
                }
                String appName = activity.getPackageManager().
                        getApplicationLabel(activity.getApplicationInfo()).toString();
                if (shouldShow) {
                    DialogUtil dialog = DialogUtil.getInstance(activity);
                    dialog.setTitle(appName + "需要使用文件读写权限");
                    dialog.setMessage(appName + "需申请使用文件读写权限以保存下载的文件。拒绝或取消授权不影响使用其他服务");
                    dialog.show();
                }
                // 请求权限
                requestPermissionsForResult(permissions, map -> {
                    // 关闭权限说明弹窗
                    DialogUtil.getInstance(activity).dismiss();
                    // The result is judged by re-checking every permission, not by reading the
                    // returned map. The explanation dialog is dismissed either way.
                    if (PermissionChecker.hasAll(permissions, activity)) {
                        // 获取到了权限
                        webView.startDownload(filename);
                        return;
                    } else {
                        ToastUtils.show("下载已取消");
                    }
                });
            }
        });
        webViewClient = new BaseWebViewClient(activity, titleView, null);
        webViewClient.setPageCallback(new BaseWebViewClient.PageCallback() {
            @Override
            public void onHideLoading() {
                hideLoadingView();
            }

            @Override
            public void onLoadingChanged(boolean loading) {

            }

            @Override
            public void onError(int errorCode) {
                // Code 0 means no error (loadHomePage resets it to 0 before each load), so the
                // error view is hidden. Without an error view there is nothing to show. For
                // example, ERROR_TIMEOUT shows the timeout text; unlisted codes get the generic
                // failure text.
                if (0 == errorCode || null == netErrorView) {
                    if (netErrorView != null) {
                        netErrorView.setVisibility(View.GONE);
                    }
                } else {
                    // 根据错误码显示不同的错误提示
                    if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                        netErrorView.setText("找不到页面");
                    } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                        netErrorView.setText("连接超时");
                    } else if (errorCode == WebViewClient.ERROR_CONNECT) {
                        netErrorView.setText("找不到网络");
                    } else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
                        netErrorView.setText("您的请求过于频繁");
                    } else {
                        netErrorView.setText("页面加载失败");
                    }
                    netErrorView.setVisibility(View.VISIBLE);
                }
                // Unlike netErrorView, loadingView is assumed non-null here and in
                // hideLoadingView.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.hide();
                }
            }

            @Override
            public void onCalling(String phoneNum) {
                // jsBridge is assigned at the end of setupWebView, and this callback relies on it
                // being set by the time a page fires it.
                jsBridge.calling(phoneNum);
            }
        });
        webView.setWebViewClient(webViewClient);
        // 设置 WebChromeClient 处理全屏和文件选择
        chromeClient = new MyWebChromeClient(activity, webView);
        chromeClient.setCallback(
                new MyWebChromeClient.ChromeClientCallback() {
                    @Override
                    public void onHideLoading() {
                        hideLoadingView();
                    }

                    @Override
                    public void onShowCustomView(MyWebChromeClient.FullscreenHolder fullscreenHolder, FrameLayout.LayoutParams params) {
                        // 横屏进入全屏
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        ((FrameLayout) activity.getWindow().getDecorView()).addView(fullscreenHolder, params);
                        // The holder is added to the decor view so the video covers the whole
                        // window, including the areas the immersive flags then hide.
                        enterImmersiveMode();
                    }

                    @Override
                    public void onHideCustomView(MyWebChromeClient.FullscreenHolder fullscreenHolder) {
                        // 原本不是横屏的界面恢复为竖屏
                        if (!isLandscape) {
                            // isLandscape is inherited. Screens that were already landscape keep
                            // that orientation after leaving fullscreen; all others go back to
                            // portrait.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        // 竖屏退出全屏
                        ((FrameLayout) activity.getWindow().getDecorView()).removeView(fullscreenHolder);
                        exitImmersiveMode();
                    }

                    @Override
                    public void onLoginRefresh() {
                        if (null == jsBridge) {
                            return;
                        }
                        // The flag is cleared before reloading, so one login triggers exactly one
                        // reload. refreshLoginState sets the flag again.
                        if (jsBridge.isLoginListen()) {
                            jsBridge.setLoginListen(false);
                            webView.reload();
                        }
                    }

                    @Override
                    public void onShowFileChooser(ValueCallback filePathCallback) {
                        BaseLinkFragment.this.filePathCallback = filePathCallback;
                    }

                    @Override
                    public void onStartFileChooser(Intent intent) {
                        // launchForResult is inherited; the activity result goes to
                        // handleFileChooserResult.
                        launchForResult(intent,
                                result -> onFileChooserResult(result));
                    }

                    private void onFileChooserResult(ActivityResult result) {
                        handleFileChooserResult(result);
                    }

                    @Override
                    public void onCancelFileChooser() {
                        // Passing null tells the WebView the chooser was cancelled.
                        if (BaseLinkFragment.this.filePathCallback != null) {
                            BaseLinkFragment.this.filePathCallback.onReceiveValue(null);
                        }
                    }
                });
        webView.setWebChromeClient(chromeClient);
        // 挂载通用js接口
        webView.addJavascriptInterface(new CommonJsBridge(webView), "CommonJS");
        // 挂载
        jsBridge = new WebJsBridge(activity, webView, this);
        // 注册到管理类中
        WebViewManager.getInstance().setJsBridge(jsBridge);
    }

    /**
     * Requires a non-null webView. The result is passed to handleJsResult, which ignores it.
     */
    public final void runJavascript(String js) {
        webView.evaluateJavascript(js, result -> handleJsResult(result));
    }

    public final void onScanResult(ScanIntentResult result) {
        if (result != null) {
            String content = result.getContents();
            // While the bridge reports scanning as open, the content goes to AccountRouter instead
            // of the page.
            if (jsBridge != null && jsBridge.isScanOpen()) {
                AccountRouter.handleScanContent(content, activity);
                return;
            }
            // 拼接上js的调用，扫码内容作为 JS 字符串字面量传入
            String js = "javascript:getqrcode(" + JSONObject.quote(String.valueOf(content)) + ")";
            // JSONObject.quote escapes the content into a JS string literal, so abc"d becomes
            // getqrcode("abc\"d"). A null content becomes the text "null". The call is posted to
            // the main looper because evaluateJavascript must run on the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> runJavascript(js));
        }
    }

    /**
     * skipAppListCheck is true only when the remote app-list check has failed. This lets the page
     * still load after an error instead of retrying forever.
     */
    public void loadHomePage(boolean skipAppListCheck) {
        // 获取当前 URL 的域名部分
        String host = UrlUtil.getHost(url);
        // 判断是否需要检查app列表
        boolean needCheckAppList = SharedPreferencesUtil.getBoolean(activity, "white", "hasApplist");
        // The app whitelist is consulted only when the stored hasApplist flag is true. A null host
        // always passes this check.
        if (!skipAppListCheck && needCheckAppList) {
            // 取出app白名单
            List<String> appWhiteList = SharedPreferencesUtil.getList(activity, "white", "applist");
            if (appWhiteList == null) {
                // 没有本地白名单,执行远程白名单请求
                startAppListCheck();
                return;
            } else {
                // 当前域名不在app白名单中，禁止访问
                if (host != null && !appWhiteList.contains(host)) {
                    // No page is loaded in this case; the subclass decides what to show.
                    onAccessDenied();
                    return;
                }
            }
        }
        // 取出域名白名单
        List<String> list = SharedPreferencesUtil.getList(activity.getApplicationContext(), "white", "list");
        // A null list means no local copy exists. The remote check calls loadHomePage again on
        // success. On error it only shows a toast, and nothing is loaded.
        if (list == null) {
            // 没有本地白名单,执行远程白名单请求
            startWhiteListCheck();
            return;
        } else {
            // 有白名单
            if (host != null && list.contains(host)) {
                // 域名在白名单中才注入js交互接口
                webView.addJavascriptInterface(jsBridge, "JSMethods");
            }
        }

        // 移除系统默认注入的 JavaScript 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // These names are removed on every call, after the bridges above are added.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // 商城页面附加用户标识和服务地址（只加在这次加载的地址上，重新加载时不重复）
        String pageUrl = url;
        // For a url containing "?" past index 0, such as p?a=1, the result is
        // p?a=1&id=<token>&url=<server>. Otherwise the parameters start with "?". The url field
        // itself is never changed, so a later reload through this method appends them only once.
        if (url.contains("mall.portal.example")) {
            if (url.indexOf("?") > 0) {
                pageUrl = url + "&id=" + AccountStore.getToken(activity) + "&url=" + AppConfig.getInstance().getServerUrl();
            } else {
                pageUrl = url + "?id=" + AccountStore.getToken(activity) + "&url=" + AppConfig.getInstance().getServerUrl();
            }
        }
        if (webViewClient != null) {
            // Clears the error code left by a previous failed load before the new load starts.
            webViewClient.setErrorCode(0);
        }
        webView.loadUrl(pageUrl);
    }

    public void hideLoadingView() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.hide();
        }
    }

    public boolean goBackIfPossible() {
        // 判断是否可以返回
        if (jsBridge.getBackEnable() && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Camera 0, all barcode formats, a beep on success, and no saved barcode image. The result
     * returns through scanLauncher to onScanResult.
     */
    public void startQrScan() {
        ScanOptions options = new ScanOptions();
        options
                .setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES)
                .setCaptureActivity(CustomCaptureActivity.class)
                .setPrompt("请扫描二维码/条形码")
                .setCameraId(0)
                .setBeepEnabled(true)
                .setBarcodeImageEnabled(false);
        scanLauncher.launch(options);
    }

    public void enterImmersiveMode() {
        // 隐藏状态栏和导航栏
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    public void exitImmersiveMode() {
        // 恢复显示状态栏和导航栏
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // 恢复状态栏
        ImmersiveUtil.restoreStatusBar(activity);
    }

    public void handleFileChooserResult(ActivityResult result) {
        // Does nothing unless a chooser callback is pending, which protects against a result
        // arriving twice.
        if (filePathCallback != null) {
            // 根据不同的情况判断当前是否有选中的文件，然后将 Uri 数组回调给 filePathCallback
            Intent intent = result.getData();
            int resultCode = result.getResultCode();
            Uri[] results = null;
            chromeClient.clearChooserState();
            // 判断选择的文件是否有
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Multi-select results in ClipData take precedence over the single data
                    // string. For example, three picked files give an array of three URIs.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    } else if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                } else {
                    // 尝试获取拍照上传的图片
                    if (chromeClient.getCameraUri() != null) {
                        // RESULT_OK with no intent is treated as a camera capture. The photo URI
                        // is preferred over the video URI.
                        results = new Uri[]{chromeClient.getCameraUri()};
                    } else if (chromeClient.getVideoUri() != null) {
                        // 尝试获取拍摄的视频
                        results = new Uri[]{chromeClient.getVideoUri()};
                    }
                }
            }
            // results stays null on cancel or an empty selection, which the WebView reads as no
            // file. Clearing the field afterwards makes sure the callback is used only once.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    @Override
    public void refreshLoginState() {
        // Arms the login-listen flag so the next onLoginRefresh reloads the page once, and pushes
        // the current token to the bridge.
        super.refreshLoginState();
        if (jsBridge != null) {
            jsBridge.setLoginListen(true);
            jsBridge.setToken(AccountStore.getToken(activity));
        }
    }

    /**
     * Used as the retry action of the error view. It reruns the whole whitelist flow, not a plain
     * reload.
     */
    private void stopLoadingAndReload() {
        loadingView.reset();
        loadHomePage(false);
    }

    private void startAppListCheck() {
        if (loginChecker == null) {
            // On success the checks are repeated with the now-stored data. On error the load
            // proceeds with skipAppListCheck set to true.
            loginChecker = new LoginChecker(activity, this, new WebCallback() {
                @Override
                public void onSuccess() {
                    loadHomePage(false);
                }

                @Override
                public void error(int code, String msg) {
                    loadHomePage(true);
                }

                @Override
                public void finish() {

                }
            });
        }
        loginChecker.check();
    }

    private void startWhiteListCheck() {
        if (appListChecker == null) {
            // Success re-enters loadHomePage. Error only shows the message, so the page stays
            // unloaded until the user retries.
            appListChecker = new AppListChecker(activity, this, new WebCallback() {
                @Override
                public void onSuccess() {
                    loadHomePage(false);
                }

                @Override
                public void error(int code, String msg) {
                    ToastUtils.show(msg);
                }

                @Override
                public void finish() {

                }
            });
        }
        appListChecker.check();
    }

    /**
     * Called when the current host is absent from the app whitelist; no page load follows.
     */
    public abstract void onAccessDenied();
}

/*
 * Hosts a web page in a WebView behind a login check and connects that page to native features:
 * JavaScript bridges, file chooser, downloads, QR scanning, fullscreen video and back navigation.
 * initData registers the event bus and the scan launcher. A subclass then assigns webView, the
 * views and currentUrl, calls initWebView so the clients and jsBridge exist, and calls loadPage.
 * loadPage gates loading on stored whitelists and may hand off to a checker whose callback calls
 * loadPage again. The back key runs from onKeyDown through handleBackPress to goBackInWebHistory,
 * which walks the history list, may reload currentUrl, or exits through exitOnBack.
 */
package com.selveno.webview.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import c3.WebCallback;
import checker.AppListChecker;
import checker.LoginChecker;
import com.selveno.bdbase.activity.CheckLoginActivity;
import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.SharedPreferencesUtil;
import com.selveno.bdviews.function.NetErrView;
import com.selveno.bdviews.loading.LoadingView;
import com.selveno.tools.activity.CustomCaptureActivity;
import com.selveno.webview.MyWebChromeClient;
import com.selveno.webview.MyWebView;
import com.selveno.webview.WebViewManager;
import com.journeyapps.barcodescanner.ScanContract;
import b3.AppConfig;
import dialog.DialogUtil;
import event.LocationEvent;
import app.jsbridge.CommonJsBridge;
import app.jsbridge.WebJsBridge;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import util.UrlUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import permission.PermissionChecker;
import permission.StoragePermissions;
import router.AccountRouter;
import session.SessionState;
import toast.ToastUtils;
import webclient.BaseWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Subclasses implement onAccessDenied and must assign webView, loadingView and currentUrl before
 * loadPage or retryLoad run, because those methods dereference them directly.
 */
public abstract class BaseLinkActivity extends CheckLoginActivity {
    /**
     * Set to null in onDestroy; handleBackPress and the pause and resume hooks check for null
     * before using it.
     */
    public MyWebView webView;
    public TextView titleView;
    /**
     * The starting URL. loadPage may rewrite it in place by adding query parameters or a trailing
     * slash, and back navigation reloads it when the history points elsewhere.
     */
    public String currentUrl;
    public LoadingView loadingView;
    public NetErrView errorView;
    public String title;
    /**
     * Created in initWebView and also handed to WebViewManager; loadPage exposes it to the page as
     * "JSMethods" only for whitelisted hosts.
     */
    public WebJsBridge jsBridge;
    /**
     * Created lazily by checkListWhitelist and reused on later calls; appListChecker below is the
     * LoginChecker used by checkAppListWhitelist.
     */
    public AppListChecker listChecker;
    public LoginChecker appListChecker;
    public ActivityResultLauncher scanLauncher;
    public BaseWebViewClient webClient;
    public MyWebChromeClient chromeClient;
    /**
     * Holds the WebView chooser callback from onShowFileChooser until handleFileChooserResult
     * delivers to it once and clears it.
     */
    public ValueCallback filePathCallback;
    public boolean initialized = false;
    /**
     * When true, exiting takes two back presses within 3000 ms; when false, a single exit request
     * finishes at once.
     */
    public boolean exitConfirmEnabled = false;
    /**
     * Zero means no earlier press has been recorded, so the first press can never count as the
     * second.
     */
    public long lastBackPressTime = 0;

    /**
     * EventBus delivers this on the main thread. The location reaches the page only after
     * initWebView has created jsBridge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accessLocation(LocationEvent locationEvent) {
        if (jsBridge != null) {
            jsBridge.locationAmapBack(locationEvent.getLat(), locationEvent.getLng(), locationEvent.getAddress(), locationEvent.getCountry());
        }
    }

    /**
     * Called by loadPage when the app-list whitelist exists and does not contain the current URL's
     * host.
     */
    public abstract void onAccessDenied();

    /**
     * Reads the inherited landscape flag; onHideCustomView uses it to decide whether to restore
     * portrait after fullscreen video.
     */
    public static boolean isLandscape(BaseLinkActivity activity) {
        return activity.landscape;
    }

    /**
     * 注册事件总线和扫码结果回调
     */
    @Override
    public void initData() {
        // The guard stops a repeated initData from registering the same subscriber twice. The scan
        // launcher must be registered here, before the activity is started, as AndroidX requires
        // for result launchers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 注册二维码扫描结果
        scanLauncher = registerForActivityResult(new ScanContract(), this::onScanResult);
    }

    /**
     * After login, the bridge is told to watch for login and is given the stored token;
     * onLoginRefresh later uses that flag to reload the page once.
     */
    @Override
    public void onLoginSuccess() {
        if (jsBridge != null) {
            jsBridge.setLoginListen(true);
            jsBridge.setToken(AccountStore.getToken(this));
        }
    }

    // 处理文件选择结果
    public void handleFileChooserResult(ActivityResult result) {
        // With no pending callback nothing is waiting for the result, so it returns without even
        // clearing the chooser state.
        if (filePathCallback == null) {
            return;
        }

        // Stays null on cancel or on an empty result, and null tells the WebView the chooser ended
        // with no selection.
        Uri[] results = null;

        Intent data = result.getData();
        int resultCode = result.getResultCode();

        // 清理状态
        chromeClient.clearChooserState();

        // A multi-select ClipData takes precedence over the single data URI; a 3-item clip gives 3
        // URIs even when a data string is also present.
        if (resultCode == Activity.RESULT_OK) {
            // An OK result with no intent data is taken as a capture into a URI the chrome client
            // prepared. The camera URI is checked before the video URI.
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                // data为null，检查是否有预设的URI（相机拍摄的情况）
                if (chromeClient.getCameraUri() != null) {
                    // 相机拍摄的情况，使用预设的URI
                    results = new Uri[]{chromeClient.getCameraUri()};
                } else if (chromeClient.getVideoUri() != null) {
                    // 视频录制的情况
                    results = new Uri[]{chromeClient.getVideoUri()};
                }
            }
        }

        // 将结果传递给WebView的回调函数
        filePathCallback.onReceiveValue(results);
        // The WebView callback is one-shot, so the field is cleared right after delivery.
        filePathCallback = null;
    }

    /**
     * Traced with confirm on: a press at 10000 ms stores the time and shows a toast; a press at
     * 12500 is 2500 ≤ 3000, so it finishes; a press at 14000 instead resets the stamp and shows
     * the toast again.
     */
    public final void exitOnBack() {
        if (exitConfirmEnabled) {
            long currentTime = System.currentTimeMillis();
            if (lastBackPressTime > 0 && (currentTime - lastBackPressTime) <= 3000) {
                finish();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show("再次返回退出应用");
            }
        } else {
            finish();
        }
    }


    /**
     * 规范化URL，移除查询参数和尾部斜杠
     *
     * @param url 待规范化的URL
     * @return 规范化后的URL
     */
    public final String normalizeUrl(String url) {
        if (url == null) return null;

        // 移除查询参数
        String normalized = url.split("\\?")[0];

        // 移除结尾的/#/
        if (normalized.endsWith("/#/")) {
            normalized = normalized.substring(0, normalized.length() - 3);
        }

        // 移除尾部斜杠
        if (normalized.endsWith("/")) {
            // Only one trailing slash goes; "x//" becomes "x/". This check runs after the "/#/"
            // strip, so "a/#/" can never lose two characters more.
            normalized = normalized.substring(0, normalized.length() - 1);
        }

        return normalized;
    }

    /**
     * 处理返回键逻辑
     */
    public void handleBackPress() {
        // Without a WebView there is no history to walk, so back simply closes the activity.
        if (webView == null) {
            finish();
            return;
        }

        if (AccountStore.isDebug(this) && jsBridge != null) {
            // 调试信息，仅拼接不输出
            new StringBuilder().append("BackEnable: ").append(jsBridge.getBackEnable());
        }
        // The page can disable in-page back through the bridge, and then back closes the activity.
        // A missing bridge counts as enabled. The history walk is posted to run after the key
        // event has been handled.
        if (jsBridge == null || jsBridge.getBackEnable()) {
            // 使用独立的方法处理返回历史栈逻辑
            webView.post(this::goBackInWebHistory);
        } else {
            finish();
        }
    }

    /**
     * 进入沉浸式模式
     */
    public void enterImmersiveMode() {
        // Sticky immersive lets a swipe show the bars for a moment, after which they hide again
        // without further calls.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 退出沉浸式模式
     */
    public void exitImmersiveMode() {
        // VISIBLE clears all three flags set by enterImmersiveMode in one call.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * 初始化WebView及相关组件
     */
    public void initWebView() {
        // Every step here attaches to the WebView, so without one nothing is wired and jsBridge
        // stays null.
        if (webView == null) {
            return;
        }
        // 设置错误界面点击重试
        if (errorView != null) {
            // Retry goes through retryLoad and so through loadPage(false), which repeats the
            // whitelist checks.
            errorView.setClickListener(this::retryLoad);
        }
        // 设置WebView的下载监听器
        webView.setWebListener(new MyWebView.WebListener() {
            @Override
            public void onDownloadRequest(String filename) {
                String[] permissions = StoragePermissions.get();
                // An empty permission array is treated as no permission needed, and the download
                // starts at once.
                if (permissions.length > 0 && !PermissionChecker.hasAll(permissions, BaseLinkActivity.this)) {
                    // 应用没有必要权限
                    // 应用是否应该显示下载权限的使用说明
                    boolean shouldShowDownloadPermissions = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Only the first permission decides whether the explanation dialog
                        // appears; the rationale check needs API 23 or later.
                        shouldShowDownloadPermissions = shouldShowRequestPermissionRationale(permissions[0]);
                    }
                    String appName = getPackageManager().getApplicationLabel(
                            getApplicationInfo()
                    ).toString();
                    // The explanation dialog stays open during the system request and is dismissed
                    // in the callback whatever the outcome.
                    if (shouldShowDownloadPermissions) {
                        // 显示说明
                        DialogUtil dialog = DialogUtil.getInstance(BaseLinkActivity.this);
                        dialog.setTitle(appName + "需要使用文件读写权限");
                        dialog.setMessage(appName + "需申请使用文件读写权限以保存下载的文件。拒绝或取消授权不影响使用其他服务");
                        dialog.show();
                    }
                    // 请求权限后的回调
                    ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                        DialogUtil.getInstance(BaseLinkActivity.this).dismiss();
                        // All permissions are checked again instead of reading the result map, so
                        // a partial grant cancels the download.
                        if (PermissionChecker.hasAll(permissions, BaseLinkActivity.this)) {
                            // 获取权限后下载文件
                            webView.startDownload(filename);
                        } else {
                            ToastUtils.show("下载已取消");
                        }
                    };
                    requestPermissionsForResult(permissions, callback);
                } else {
                    // 有必要权限，直接开始下载
                    webView.startDownload(filename);
                }
            }
        });
        // 创建并设置WebViewClient
        webClient = new BaseWebViewClient(this, titleView, title);
        webClient.setPageCallback(new BaseWebViewClient.PageCallback() {
            @Override
            public void onHideLoading() {
                hideLoading();
            }

            @Override
            public void onError(int errorcode) {
                // Code 0 means no error: it hides the error view, matching loadPage, which resets
                // the client's code to 0 before each load.
                if (errorcode == 0) {
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                } else {
                    if (errorView != null) {
                        // The listed WebViewClient error constants get their own messages; any
                        // other code gets the generic failure text.
                        if (errorcode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                            errorView.setText("找不到页面");
                        } else if (errorcode == WebViewClient.ERROR_TIMEOUT) {
                            errorView.setText("连接超时");
                        } else if (errorcode == WebViewClient.ERROR_CONNECT) {
                            errorView.setText("找不到网络");
                        } else if (errorcode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
                            errorView.setText("您的请求过于频繁");
                        } else {
                            errorView.setText("页面加载失败");
                        }
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
                // The loading view is hidden on every report, including code 0.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.hide();
                }
            }

            @Override
            public void onLoadingChanged(boolean onLoading) {
            }

            @Override
            public void onCalling(String phoneNum) {
                // Forwards the phone number to the bridge; it assumes initWebView has already
                // created jsBridge.
                jsBridge.calling(phoneNum);
            }
        });
        webView.setWebViewClient(webClient);
        // 创建并设置WebChromeClient
        chromeClient = new MyWebChromeClient(this, webView);
        chromeClient.setCallback(new MyWebChromeClient.ChromeClientCallback() {
            @Override
            public void onHideLoading() {
                // 隐藏加载指示器
                hideLoading();
            }

            @Override
            public void onShowCustomView(MyWebChromeClient.FullscreenHolder view, FrameLayout.LayoutParams params) {
                // 强制横屏显示视频
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // 设置全屏
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                // Adding the holder to the decor view puts it over the whole window.
                // onHideCustomView removes the same holder from the decor view.
                decorView.addView(view, params);
                // 隐藏状态栏
                enterImmersiveMode();
            }

            @Override
            public void onHideCustomView(MyWebChromeClient.FullscreenHolder view) {
                // 恢复原来的屏幕方向
                if (!isLandscape(BaseLinkActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // 退出全屏
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                decorView.removeView(view);
                // 退出沉浸式模式
                exitImmersiveMode();
            }

            @Override
            public void onLoginRefresh() {
                // The flag is cleared before reloading, so each login triggers at most one reload.
                if (jsBridge != null && jsBridge.isLoginListen()) {
                    jsBridge.setLoginListen(false);
                    webView.reload();
                }
            }

            @Override
            public void onCancelFileChooser() {
                // Delivering null ends the pending chooser without files.
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
            }

            @Override
            public void onShowFileChooser(ValueCallback callback) {
                // Kept until the activity result arrives in handleFileChooserResult.
                filePathCallback = callback;
            }

            @Override
            public void onStartFileChooser(Intent intent) {
                // The launched chooser or camera intent reports back through
                // handleFileChooserResult.
                launchForResult(intent, result -> onFileChooserResult(result));
            }

            public final void onFileChooserResult(ActivityResult result) {
                handleFileChooserResult(result);
            }
        });
        webView.setWebChromeClient(chromeClient);
        // 添加JS调用APP能力的接口
        webView.addJavascriptInterface(new CommonJsBridge(webView), "CommonJS");
        // 添加JS调用APP的JSMethods能力接口
        jsBridge = new WebJsBridge(this, webView, null);
        // Registered globally so other code can reach the current bridge; onDestroy clears it.
        // "CommonJS" is exposed on every page, while "JSMethods" is gated per host in loadPage.
        WebViewManager.getInstance().setJsBridge(jsBridge);
    }

    /**
     * 清理重定向后的历史记录
     */
    public final void clearHistoryAfterRedirect() {
        // Posted 200 ms after loading currentUrl; clearHistory keeps only the current entry, so
        // back no longer returns to the redirected page.
        webView.clearHistory();
    }

    /**
     * 清理返回操作后的历史记录
     */
    public final void clearHistoryAfterBackFallback() {
        // Used 200 ms after reloading the first history entry when goBack did not move the index.
        webView.clearHistory();
    }

    /**
     * 加载URL后清理历史记录
     */
    public final void clearHistoryAfterLoadUrl() {
        // Used 200 ms after reloading currentUrl when there was no back history.
        webView.clearHistory();
    }

    /**
     * 处理WebView内部的返回逻辑
     */
    public final void goBackInWebHistory() {
        if (webView == null || !webView.canGoBack()) {
            if (webView != null && webView.getUrl() != null && !Objects.equals(normalizeUrl(webView.getUrl()), normalizeUrl(currentUrl))) {
                // 页面被重定向
                webView.loadUrl(currentUrl);
                // 执行完当前任务后再执行下一步操作
                webView.postDelayed(this::clearHistoryAfterLoadUrl, 200);
            } else {
                // 出口信息确认
                exitOnBack();
            }
            return;
        }

        // The snapshot gives the index and entries; the walk below reads it rather than the live
        // WebView.
        WebBackForwardList list = webView.copyBackForwardList();
        int currentIndex = list.getCurrentIndex();
        String currentWebUrl = webView.getUrl();

        // The loop steps back one entry at a time while entries are the same page as the current
        // one. Example: index 3 with entries [A, B, C, C'] where C' normalizes like C: index 2
        // matches, index 1 differs, so it calls goBackOrForward(-2). The walk stops at index 0 at
        // the latest.
        if (currentIndex > 0 && currentWebUrl != null) {
            int backIndex = 0;
            int targetIndex;
            WebHistoryItem historyItem;
            // 跳过与当前页面相同的历史记录
            do {
                backIndex--;
                targetIndex = currentIndex + backIndex;
                historyItem = list.getItemAtIndex(targetIndex);
            } while (targetIndex > 0 && historyItem.getUrl() != null
                    && isSameUrlPage(historyItem.getUrl(), currentWebUrl));

            if (targetIndex > 0) {
                // 找到正确的历史记录，可以执行后退
                webView.goBackOrForward(backIndex);
            } else if (targetIndex == 0) {
                // If even the first entry is the same page, going back would show the same
                // content, so it is treated as an exit; otherwise it goes back to that entry.
                if (isSameUrlPage(currentWebUrl, historyItem.getUrl())) {
                    // 检测到出口
                    exitOnBack();
                } else {
                    webView.goBackOrForward(backIndex);
                }
            } else {
                // 检测到重定向，没有历史记录了
                if (historyItem.getUrl() != null && !Objects.equals(normalizeUrl(historyItem.getUrl()), normalizeUrl(currentUrl))) {
                    // 页面被重定向，重新加载初始URL
                    webView.loadUrl(currentUrl);
                    webView.postDelayed(this::clearHistoryAfterRedirect, 200);
                } else {
                    // 出口信息确认
                    exitOnBack();
                }
            }
            return;
        }

        // This path is reached when canGoBack is true but the index is 0 or the current URL is
        // null. On API 33 and later, an unchanged index after goBack leads to loading entry 0 and
        // clearing the history after 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 执行返回操作
            webView.goBack();
            // 检查返回操作后的状态
            WebBackForwardList afterBackList = webView.copyBackForwardList();
            int afterBackIndex = afterBackList.getCurrentIndex();

            // 索引没有改变，说明返回未生效
            if (currentIndex == afterBackIndex) {
                // 加载第一条历史记录
                String initialUrl = afterBackList.getItemAtIndex(0).getUrl();
                webView.loadUrl(initialUrl);
                // 执行完当前任务后再执行下一步操作
                webView.postDelayed(this::clearHistoryAfterBackFallback, 200);
            }
        } else {
            webView.goBack();
        }
    }

    /**
     * 判断两个URL是否指向同一页面
     * 处理特殊情况如微信支付
     *
     * @param url1 第一个URL
     * @param url2 第二个URL
     * @return 是否指向同一页面
     */
    public final boolean isSameUrlPage(String url1, String url2) {
        // 处理特殊情况，如微信支付
        if (url1.startsWith("weixin://wap/pay?") || url1.startsWith("https://wx.tenpay.com")) {
            // Only url1 is tested for the payment prefixes. In the history walk url1 is the
            // history entry, so such entries are always skipped as the same page.
            return true;
        }

        String normalizedUrl1 = normalizeUrl(url1);
        String normalizedUrl2 = normalizeUrl(url2);

        // Equality is decided on the normalized forms, so query strings and one trailing slash or
        // "/#/" are ignored.
        return normalizedUrl1.equals(normalizedUrl2);
    }

    /**
     * 执行JavaScript脚本
     *
     * @param script 要执行的脚本
     */
    public final void runJavascript(String script) {
        // The script result is discarded by the empty onScriptResult.
        webView.evaluateJavascript(script, BaseLinkActivity::onScriptResult);
    }

    public static void onScriptResult(String result) {
    }

    /**
     * 处理扫码结果
     */
    public final void onScanResult(ScanIntentResult result) {
        // A null result is ignored. A scan with null contents still reaches the page as an empty
        // string through the else branch.
        if (result != null) {
            String text = result.getContents();
            // When the bridge has scan mode open and the text contains "//", the text goes to
            // AccountRouter; otherwise it is passed to the page's getqrcode function.
            if (jsBridge != null && jsBridge.isScanOpen() && text != null && text.contains("//")) {
                AccountRouter.handleScanContent(text, this);
            } else {
                String content = text == null ? "" : text;
                // 转义反斜杠、引号和换行，避免扫码内容破坏JS语句
                String escaped = content.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Backslashes are escaped first so the backslashes added for quotes are not
                // doubled; "it's" becomes "it\'s". The call is posted to the main looper.
                String script = "javascript:getqrcode('" + escaped + "')";
                // 在主线程执行JS
                new Handler(Looper.getMainLooper()).post(() -> runJavascript(script));
            }
        }
    }

    /**
     * 重试网页加载
     */
    public void retryLoad() {
        // Shows loading, then goes through the non-forced path of loadPage.
        loadingView.show();
        loadPage(false);
    }

    /**
     * 统一管理页面加载的方法
     */
    public void loadPage(boolean force) {
        // currentUrl must be non-null, since later steps call contains on it; a null host only
        // skips the whitelist comparisons.
        String host = UrlUtil.getHost(this.currentUrl);
        List<String> allowUrls = new ArrayList<>();

        // Non-forced path: when the app-list flag is stored, a missing list starts
        // checkAppListWhitelist, which calls back into loadPage, and a host not on the list is
        // denied.
        if (!force) {
            // 检查白名单
            boolean needCheckApplist = SharedPreferencesUtil.getBoolean(this, "white", "hasApplist");
            if (needCheckApplist) {
                List<String> appList = SharedPreferencesUtil.getList(this, "white", "applist");
                if (appList == null) {
                    checkAppListWhitelist();
                    return;
                }
                if (host != null && !appList.contains(host)) {
                    onAccessDenied();
                    return;
                }
            }

            // A missing URL whitelist starts checkListWhitelist. That retries loadPage(false) on
            // success and only shows a toast on error, so no page loads.
            allowUrls = SharedPreferencesUtil.getList(this, "white", "list");
            if (allowUrls == null) {
                checkListWhitelist();
                return;
            }
        } else {
            // The forced path never starts a checker; with no stored list, allowUrls stays empty
            // and "JSMethods" is removed.
            List<String> storedUrls = SharedPreferencesUtil.getList(this, "white", "list");
            if (storedUrls != null) {
                allowUrls = storedUrls;
            }
        }

        // 配置WebView安全设置
        if (host != null && allowUrls.contains(host)) {
            // Removing the interface in the else branch undoes an earlier add, since loadPage can
            // run again.
            webView.addJavascriptInterface(jsBridge, "JSMethods");
        } else {
            webView.removeJavascriptInterface("JSMethods");
        }

        // 移除敏感接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // These interface names are removed for every page, whatever the whitelist says.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // 添加商城等特殊处理
        if (this.currentUrl.contains("shop.mall.example")) {
            // An existing "?" after position 0 means parameters are added with "&"; "…/p?a=1"
            // becomes "…/p?a=1&id=<token>&url=<config url>".
            if (this.currentUrl.indexOf("?") > 0) {
                this.currentUrl = this.currentUrl + "&id=" + AccountStore.getToken(this)
                        + "&url=" + AppConfig.getInstance().getUrl();
            } else {
                this.currentUrl = this.currentUrl + "?id=" + AccountStore.getToken(this)
                        + "&url=" + AppConfig.getInstance().getUrl();
            }
        }
        if (this.currentUrl.endsWith("#")) {
            this.currentUrl = this.currentUrl + "/";
        }
        if (webClient != null) {
            // Resetting the client's code to 0 means an earlier failure is not reported for this
            // load.
            webClient.setErrorCode(0);
        }
        webView.loadUrl(this.currentUrl);
    }

    public void hideLoading() {
        // Runs the inherited hide first, then hides this class's loading view if it is showing.
        super.hideLoading();
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.hide();
        }
    }

    /**
     * 打开扫码界面
     */
    public void startScan() {
        // Uses camera 0 and all barcode formats. The result arrives in onScanResult through
        // scanLauncher, so initData must have run first.
        ScanOptions options = new ScanOptions();
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES).setCaptureActivity(CustomCaptureActivity.class).setPrompt("请扫描二维码/条形码")
                .addExtra("UsageStrKey", "打卡签到").setCameraId(0).setBeepEnabled(true).setBarcodeImageEnabled(false);
        scanLauncher.launch(options);
    }

    @Override
    public void onDestroy() {
        // The WebView first loads a blank page and empty data, then its history is cleared and it
        // is destroyed. Nulling the field makes the back and lifecycle handlers skip it
        // afterwards.
        if (webView != null) {
            // 停止WebView的所有操作
            webView.loadUrl("about:blank");
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        WebViewManager.getInstance().setJsBridge(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the session is locked, back is consumed and does nothing. Otherwise only the first
        // event of a held key (repeat count 0) is handled here, and repeats go to the superclass.
        if (SessionState.getInstance().isLocked() && keyCode == KeyEvent.KEYCODE_BACK) {
            // 锁定状态下屏蔽返回键
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 使用统一的处理方法
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // 应用切换到后台时暂停WebView
        if (webView != null) {
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one; onResume resumes them.
            webView.onPause();
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumes after the superclass, the reverse of onPause, which pauses before it.
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The LoginChecker is built once and reused. Success re-runs loadPage(false); an error falls
     * back to loadPage(true), which skips the whitelist checks.
     */
    public final void checkAppListWhitelist() {
        if (appListChecker == null) {
            appListChecker = new LoginChecker(this, this, new WebCallback() {
                @Override
                public void onSuccess() {
                    loadPage(false);
                }

                @Override
                public void error(int errorcode, String result) {
                    loadPage(true);
                }

                @Override
                public void finish() {
                }
            });
        }
        appListChecker.check();
    }

    /**
     * Success retries loadPage(false); an error only shows the message, so the page stays
     * unloaded.
     */
    public final void checkListWhitelist() {
        if (listChecker == null) {
            listChecker = new AppListChecker(this, this, new WebCallback() {
                @Override
                public void onSuccess() {
                    loadPage(false);
                }

                @Override
                public void error(int errorcode, String result) {
                    ToastUtils.show(result);
                }

                @Override
                public void finish() {
                }
            });
        }
        listChecker.check();
    }

    /**
     * 设置页面标题
     */
    public void setPageTitle(String title) {
        // The title is stored and pushed to both the web client and the title view, each only if
        // it exists.
        this.title = title;
        if (webClient != null) {
            webClient.setTitle(title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }


}

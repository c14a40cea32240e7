/*
 * Lets a page in a WebView call native features and get answers back. The @JavascriptInterface
 * methods are called by page script. Simple ones open screens through navigator singletons or
 * AccountRouter. The rest hand results back by posting evaluateJavascript calls to global page
 * functions on the main looper: getAmap, existCalendar, getaddress, getNewpos, endPatrol,
 * getpushStatus, setToken and receiveVideo. Permission-gated features share one order: check,
 * maybe show a rationale dialog, request through the fragment or the activity, then continue in
 * the callback. Fields written before a request (calendar event, phone, fileId/divcol, scope)
 * carry state into those later callbacks.
 */
package app.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.SharedPreferencesUtil;
import com.selveno.bdfiles.entity.Files;
import com.selveno.bdviews.dialog.MyAlertDialog;
import com.selveno.webview.MyWebView;
import com.selveno.webview.WebViewManager;

import permission.BackgroundPopupChecker;
import permission.PermissionChecker;

import router.AccountRouter;
import navigation.ArticleManager;
import navigation.ChartManager;
import navigation.ConferenceManager;
import navigation.LocationManager;
import navigation.MeetingManager;
import navigation.MessageManager;
import navigation.PdfManager;
import navigation.ServiceManager;

import update.UpdateChecker;

import upload.UploadPoller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import share.ShareHelper;
import platform.PlatformManager;
import share.WxProgramOpener;

import fileutil.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import r3.FileUploader;

import device.CalendarHelper;
import device.LocationSettings;

import dialog.DialogUtil;

import widget.BottomSheet;

import toast.ToastUtils;

import session.SessionManager;

import logging.AppLogger;

import checker.GpsChecker;

public class WebJsBridge extends BaseJsBridge {
    /**
     * The calendar fields are written by addCalendarEvent, deleteCalendarEvent and
     * existCalendarEvent before any permission prompt, so the asynchronous callback can still read
     * them. A second call from the page before that callback runs overwrites them.
     */
    public String eventId;
    public String eventTitle;
    public String eventNote;
    public long eventTime;
    /**
     * The last number passed to calling, always stored with a "tel:" prefix; null until calling
     * first runs.
     */
    public String phone;
    /**
     * Created on the first share call and reused by every later one.
     */
    public ShareHelper shareHelper;

    /**
     * Built once by showLocationDialog; later calls only change its message.
     */
    public MyAlertDialog locationDialog;

    /**
     * The fragment may be null. Throughout the class a non-null fragment is used for permission
     * requests, launches and loading indicators, and the activity is used otherwise.
     */
    public WebJsBridge(BaseActivity activity, MyWebView webView, BaseFragment fragment) {
        super(activity, webView, fragment);
    }

    /**
     * The navigator entry points look up a registered navigator; when getNavigator returns null
     * the call does nothing and the page gets no feedback.
     */
    @JavascriptInterface
    public void jumpToMessageList() {
        MessageManager.MessageNavigator navigator = MessageManager.getInstance().getNavigator();
        if (navigator != null) {
            navigator.open(activity);
        }
    }

    /**
     * Passes the URL to the PDF navigator unchanged; no check is made on it here.
     */
    @JavascriptInterface
    public void pdfPage(String pdfUrl) {
        PdfManager.PdfNavigator navigator = PdfManager.getInstance().getNavigator();
        if (navigator != null) {
            navigator.openPdf(activity, pdfUrl);
        }
    }

    @JavascriptInterface
    public void meetingListPage() {
        MeetingManager.MeetingNavigator navigator = MeetingManager.getInstance().getNavigator();
        if (navigator != null) {
            navigator.open(activity);
        }
    }

    @JavascriptInterface
    public void conferenceListPage() {
        ConferenceManager.ConferenceNavigator navigator = ConferenceManager.getInstance().getNavigator();
        if (navigator != null) {
            navigator.open(activity);
        }
    }


    /**
     * The AccountRouter entry points are direct static calls with no null checks of their own.
     */
    @JavascriptInterface
    public void messagePage() {
        AccountRouter.openMessages(activity);
    }

    @JavascriptInterface
    public void accountPage() {
        AccountRouter.openAccount(activity);
    }

    @JavascriptInterface
    public void searchPage() {
        AccountRouter.openSearch(activity);
    }

    @JavascriptInterface
    public void openCircleMain(int projectId) {
        AccountRouter.openCircle(activity, projectId);
    }

    @JavascriptInterface
    public void openLink(String url) {
        AccountRouter.openLink(url, activity);
    }

    /**
     * The page supplies only text, title and type; the navigator's two trailing arguments are
     * always null and 0 from here.
     */
    @JavascriptInterface
    public void openArticle(String text, String title, int type) {
        ArticleManager.ArticleNavigator navigator = ArticleManager.getInstance().getNavigator();
        if (navigator != null) {
            navigator.open(text, title, type, null, 0, activity);
        }
    }

    @JavascriptInterface
    public void openPassEdit() {
        AccountRouter.openPasswordEdit(activity);
    }

    @JavascriptInterface
    public void openPhoneEdit() {
        AccountRouter.openPhoneEdit(activity);
    }

    @JavascriptInterface
    public void openUserInfoEdit() {
        AccountRouter.openUserInfoEdit(activity);
    }

    @JavascriptInterface
    public void openMySetting() {
        AccountRouter.openMySettings(activity);
    }

    @JavascriptInterface
    public void logout() {
        AccountRouter.logout(activity);
    }

    /**
     * Returns the stored token to the page only when a user id is stored and the token is
     * non-empty. Example: userId "" skips straight to the login screen and the page receives null.
     */
    @JavascriptInterface
    public String needLogin() {
        AccountStore.isDebug(activity);

        String userId = AccountStore.getUserId(activity);
        if (!"".equals(userId)) {
            // The session is refreshed before the token is read, and only for a known user.
            SessionManager.getInstance().refresh(activity);
            String token = AccountStore.getToken(activity);

            if (!"".equals(token)) {
                return token;
            }
        }

        // Opening login through the fragment when one exists sends the result back to that
        // fragment rather than to the activity.
        if (fragment != null) {
            AccountRouter.openLogin(fragment);
        } else {
            AccountRouter.openLogin(activity);
        }

        return null;
    }

    /**
     * Not callable from the page; gives native callers the last dialled URI, or null if calling
     * never ran.
     */
    public String getPhone() {
        return phone;
    }

    @JavascriptInterface
    public void calling(String number) {
        String[] permissions = new String[]{Manifest.permission.CALL_PHONE};

        // Normalises the number so both forms give the same URI. Example: "10086" becomes
        // "tel:10086", and "tel:10086" is kept as is.
        if (number.startsWith("tel:")) {
            phone = number;
        } else {
            phone = "tel:" + number;
        }

        // With CALL_PHONE already granted, ACTION_CALL dials at once, with no dialer confirmation
        // and no rationale dialog.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
            activity.startActivity(intent);

        } else {
            boolean should;
            if (fragment != null) {
                should = fragment.shouldShowRequestPermissionRationale(permissions[0]);
            } else {
                // On the activity path below API 23 the rationale flag is false, so no dialog
                // appears. The fragment path asks the fragment without checking the SDK.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    should = activity.shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    should = false;
                }
            }

            String appName = activity.getPackageManager()
                    .getApplicationLabel(activity.getApplicationInfo())
                    .toString();
            // The rationale uses the shared DialogUtil instance, and every permission callback
            // dismisses it, so it stays on screen only while the system prompt is open.
            if (should) {
                DialogUtil permissionDialog = DialogUtil.getInstance(activity);
                permissionDialog.setTitle(appName + "需要申请电话权限");
                permissionDialog.setMessage(appName + "需申请电话权限以便您能拨打电话。拒绝或取消授权不影响使用其他服务");
                permissionDialog.show();
            }

            // The callback checks the permission itself instead of reading the result map, then
            // dials whatever the phone field holds when the callback runs.
            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                DialogUtil.getInstance(activity).dismiss();
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
                    activity.startActivity(intent);

                } else {
                    ToastUtils.show("已取消");
                }
            };

            if (fragment != null) {
                fragment.requestPermissionsForResult(permissions, callback);
            } else {
                activity.requestPermissionsForResult(permissions, callback);
            }
        }
    }

    @JavascriptInterface
    public void openChart(String xName, int categoryCount) {
        ChartManager.getInstance().open();
    }

    /**
     * Whatever the settings screen returns, getLocationAmap runs again, so the page always gets
     * either a location flow or a -3 code once the user comes back.
     */
    @JavascriptInterface
    public void openGPSSetting() {
        if (fragment == null) {
            activity.launchForResult(LocationSettings.getGpsIntent(), result -> getLocationAmap());
        } else {
            fragment.launchForResult(LocationSettings.getGpsIntent(), result -> getLocationAmap());
        }
    }

    /**
     * Same re-check as openGPSSetting, but through the settings intent LocationSettings builds for
     * this activity.
     */
    @JavascriptInterface
    public void openSetting() {
        if (fragment == null) {
            activity.launchForResult(LocationSettings.getSettingsIntent(activity), result -> getLocationAmap());
        } else {
            fragment.launchForResult(LocationSettings.getSettingsIntent(activity), result -> getLocationAmap());
        }
    }

    @JavascriptInterface
    public void goSystemSetting() {
        LocationSettings.openSystemSetting(activity, fragment);
    }

    /**
     * Answers synchronously from WebViewManager's current flag; nothing is refreshed first.
     */
    @JavascriptInterface
    public boolean getPushStatus() {
        return WebViewManager.getInstance().isPushEnabled();
    }

    /**
     * Refreshes push state, then reports the inverse of the flag the page sent. Example: wasOpen
     * true calls getpushStatus(false).
     */
    @JavascriptInterface
    public void changeMessage(boolean wasOpen) {
        WebViewManager.getInstance().refreshPushState();
        switchPushBack(!wasOpen);
    }

    @JavascriptInterface
    public void openVideo(String url) {
        WebViewManager.VideoPlayer player = WebViewManager.getInstance().getVideoPlayer();
        if (player != null) {
            player.play(activity, url);
        }
    }

    /**
     * The page passes (type, title, content, img, url), but the helper takes (type, title, url,
     * content, img), so the arguments are reordered here.
     */
    @JavascriptInterface
    public void share(int type,String title,String content,String img,String url){
        if (shareHelper == null) {
            shareHelper = new ShareHelper(activity, PlatformManager.getInstance().getShareConfig());
        }
        shareHelper.share(activity, type, title, url, content, img);
    }

    @JavascriptInterface
    public void signPage(String pdfUrl, String url, int offset, boolean canEdit) {
        PdfManager.PdfNavigator navigator = PdfManager.getInstance().getNavigator();
        if (navigator != null) {
            navigator.sign(activity, pdfUrl, url, offset, canEdit);
        }
    }

    /**
     * Page-interface calls arrive off the UI thread, so all window and popup work is posted to the
     * WebView.
     */
    @JavascriptInterface
    public void showBottomSheet() {
        AppLogger.log("----------------------------------");
        webView.post(() -> {
            List<String> items = new ArrayList<>();
            items.add("上传");
            items.add("拍摄");

            // Dim the window while the sheet is shown
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // Dims the whole window to 60% opacity. The dismiss listener sets it back to 1.0 for
            // every kind of dismissal, whether an outside touch or an item tap.
            attributes.alpha = 0.6F;
            activity.getWindow().setAttributes(attributes);

            BottomSheet bottomSheet = new BottomSheet(activity, items, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomSheet.setOutsideTouchable(true);
            bottomSheet.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            bottomSheet.setOnDismissListener(() -> {
                WindowManager.LayoutParams restored = activity.getWindow().getAttributes();
                restored.alpha = 1.0F;
                activity.getWindow().setAttributes(restored);
                AppLogger.log("6");
            });
            // Items are matched by label, not position. The first item goes to type 2 (pick a
            // local video) and the second to type 1 (record a video); the sheet is dismissed after
            // either.
            bottomSheet.setOnItemClickListener(position -> {
                if ("上传".equals(items.get(position))) {
                    checkVideoPermission(2);
                } else if ("拍摄".equals(items.get(position))) {
                    checkVideoPermission(1);
                }
                bottomSheet.dismiss();
            });
        });
    }

    /**
     * type 1 records a video, any other value picks a local video.
     */
    private void checkVideoPermission(int type) {
        // Index 1, WRITE_EXTERNAL_STORAGE, decides the rationale below, and all three permissions
        // must be granted before recording or picking.
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        int sdk = Build.VERSION.SDK_INT;
        // Below API 29, when background pop-ups are not allowed, a dialog offers the app-details
        // settings screen. It does not stop the flow: the permission check below still runs, so
        // two dialogs can appear together.
        if (sdk < Build.VERSION_CODES.Q && !BackgroundPopupChecker.isAllowed(activity)) {
            new MyAlertDialog.AlertBuilder(activity)
                    .setTitle("提示")
                    .setMessage("为了保证您可以正常打开摄像头以及读取文件，请将后台弹出界面权限设置为始终允许")
                    .setPositiveButton("去设置", v -> {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        if (fragment == null) {
                            activity.startActivity(intent);
                        } else {
                            fragment.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", v -> {
                    })
                    .create()
                    .show();
        }

        if (!PermissionChecker.hasAll(permissions, activity)) {
            // Below API 23 no rationale is shown, but the request is still made.
            if (sdk >= Build.VERSION_CODES.M) {
                boolean should;
                if (fragment != null) {
                    should = fragment.shouldShowRequestPermissionRationale(permissions[1]);
                } else {
                    should = activity.shouldShowRequestPermissionRationale(permissions[1]);
                }

                // A stored flag records that the system has once asked for a rationale. Trace:
                // first call has should false and flag false, so the dialog shows and the flag
                // stays false. After a denial, should is true, so the flag is set and the dialog
                // shows. After a permanent denial, should is false and the flag is true, so no
                // dialog.
                boolean askedBefore = SharedPreferencesUtil.getBoolean(activity, "startCameraWithPermission",
                        "startCamerapermissionOne");
                if (should && !askedBefore) {
                    SharedPreferencesUtil.putBoolean(activity, "startCameraWithPermission",
                            "startCamerapermissionOne", true);
                }

                if (should || !askedBefore) {
                    String appName = activity.getPackageManager()
                            .getApplicationLabel(activity.getApplicationInfo())
                            .toString();
                    DialogUtil permissionDialog = DialogUtil.getInstance(activity);
                    permissionDialog.setTitle(appName + "需要申请摄像头、存储权限");
                    permissionDialog.setMessage(appName + "需申请摄像头、存储权限以便您能通过拍照、上传本地文件完成表单填写。拒绝或取消授权不影响使用其他服务");
                    permissionDialog.show();
                }
            }

            // Success needs every permission, re-checked through hasAll; partial grants end in the
            // cancel toast.
            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                DialogUtil.getInstance(activity).dismiss();

                if (PermissionChecker.hasAll(permissions, activity)) {
                    if (type == 1) {
                        startCameras();
                    } else {
                        openChoose();
                    }
                } else {
                    ToastUtils.show("已取消");
                }
            };
            if (fragment != null) {
                fragment.requestPermissionsForResult(permissions, callback);
            } else {
                activity.requestPermissionsForResult(permissions, callback);
            }
        } else if (type == 1) {
            startCameras();
        } else {
            openChoose();
        }
    }

    public void startCameras() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The output goes in the app-specific Movies directory under a millisecond timestamp name,
        // such as "<millis>.mp4", so repeat recordings do not collide.
        String path = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + System.currentTimeMillis() + ".mp4";
        AppLogger.log(path);
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Kept in a field so the result callback and the upload read the same URI.
            cameraUri = FileProvider.getUriForFile(activity, activity.getApplicationInfo().processName + ".provider", file);
        } else {
            cameraUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        ActivityResultCallback<ActivityResult> callback = result -> {
            // Any result other than RESULT_OK, such as a cancelled recording, ends here with no
            // feedback.
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Oversized videos are rejected with a toast before the loading indicator appears,
                // so nothing needs hiding.
                if (FileUtils.isTooLarge(activity, cameraUri)) {
                    ToastUtils.show("最大限制上传200M的视频");
                    return;
                }
                if (fragment == null) {
                    // The loading indicator shown here is hidden either by the upload error
                    // callback or by the poller's finish callback.
                    activity.showLoading("正在上传...");
                } else {
                    fragment.showLoading("正在上传...");
                }
                FileUploader.upload(cameraUri, activity, new FileUploader.UploadCallback() {
                    @Override
                    public void callback(Files files) {
                        // On upload success the id and divcol are stored for pollRunnable, and the
                        // first poll runs after 3000 ms.
                        fileId = files.getId();
                        divcol = files.getDivcol();
                        handler.postDelayed(pollRunnable, 3000);
                    }

                    @Override
                    public void error(int code, String message) {
                        ToastUtils.show(message);
                        if (fragment == null) {
                            activity.hideLoading();
                        } else {
                            fragment.hideLoading();
                        }
                    }
                });
            }
        };
        if (fragment != null) {
            fragment.launchForResult(intent, callback);
        } else {
            activity.launchForResult(intent, callback);
        }
    }

    public void openChoose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");

        ActivityResultCallback<ActivityResult> callback = result -> {
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            String dataString;
            Uri[] uris;
            // A cancelled picker, missing data or a null data string all give null uris, and the
            // callback then does nothing.
            if (resultCode == Activity.RESULT_OK && data != null && (dataString = data.getDataString()) != null) {
                uris = new Uri[]{Uri.parse(dataString)};
            } else {
                uris = null;
            }

            if (uris != null) {
                if (FileUtils.isTooLarge(activity, uris[0])) {
                    ToastUtils.show("最大限制上传200M的视频");
                    return;
                }
                if (fragment == null) {
                    activity.showLoading("正在上传...");
                } else {
                    fragment.showLoading("正在上传...");
                }

                FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
                    @Override
                    public void callback(Files files) {
                        fileId = files.getId();
                        divcol = files.getDivcol();
                        handler.postDelayed(pollRunnable, 3000);
                    }

                    @Override
                    public void error(int code, String message) {
                        ToastUtils.show(message);
                        if (fragment == null) {
                            activity.hideLoading();
                        } else {
                            fragment.hideLoading();
                        }
                    }
                };
                // Above API 29 the content URI is uploaded directly. At API 29 and below it is
                // first copied to a File. If that returns null, the error path runs with -1, which
                // shows the message and hides the loading indicator.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    FileUploader.upload(uris[0], activity, uploadCallback);
                } else {
                    File file = FileUtils.uriToFile(uris[0], activity);
                    if (file != null) {
                        FileUploader.upload(Uri.fromFile(file), activity, uploadCallback);
                    } else {
                        uploadCallback.error(-1, "无法读取所选的视频");
                    }
                }
            }
        };
        if (fragment != null) {
            fragment.launchForResult(intent, callback);
        } else {
            activity.launchForResult(intent, callback);
        }
    }

    /**
     * Reports failures through getAmap with a code as both lat and lng and null address: -3 when
     * GPS is off, -2 when location permission is refused.
     */
    @JavascriptInterface
    public void getLocationAmap() {
        if (!GpsChecker.isGpsEnabled(activity)) {
            locationAmapBack(-3, -3, null, null);
            return;
        }

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        if (!PermissionChecker.hasAll(permissions, activity)) {
            boolean should;
            if (fragment != null) {
                should = fragment.shouldShowRequestPermissionRationale(permissions[0]);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    should = activity.shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    // Unlike calling, the activity path below API 23 counts as needing a
                    // rationale, so the dialog always shows there.
                    should = true;
                }
            }

            String appName = activity.getPackageManager()
                    .getApplicationLabel(activity.getApplicationInfo())
                    .toString();
            if (should) {
                DialogUtil permissionDialog = DialogUtil.getInstance(activity);
                permissionDialog.setTitle(appName + "需要申请定位权限");
                permissionDialog.setMessage(appName + "需申请定位权限以便您能通过定位来完成打卡或表单填写。拒绝或取消授权不影响使用其他服务");
                permissionDialog.show();
            }

            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                DialogUtil.getInstance(activity).dismiss();

                // A single granted entry is enough. Example: fine false and coarse true still
                // gives isGain true, so coarse location alone continues.
                boolean isGain = false;
                for (String permission : result.keySet()) {
                    if (Boolean.TRUE.equals(result.get(permission))) {
                        isGain = true;
                    }
                }

                if (isGain) {
                    // GPS is checked again because it may have been switched off while the prompt
                    // was open.
                    checkGpsService();
                } else {
                    locationAmapBack(-2, -2, null, null);
                }
            };
            if (fragment != null) {
                fragment.requestPermissionsForResult(permissions, callback);
            } else {
                activity.requestPermissionsForResult(permissions, callback);
            }
        } else {
            checkGpsService();
        }
    }

    /**
     * Only starts LocationManager when GPS is on; the location itself does not come back through
     * this method.
     */
    public void checkGpsService() {
        if (GpsChecker.isGpsEnabled(activity)) {
            locationAmap();
        } else {
            locationAmapBack(-3, -3, null, null);
        }
    }

    /**
     * Does exactly what stopBackgroundLocation does.
     */
    @JavascriptInterface
    public void pauseBackgroundLocation() {
        AccountStore.isDebug(activity);

        stopLocationService();
    }

    /**
     * Returns true as soon as the arguments parse and the flow has begun. The permission outcome
     * arrives later, through endPatrol or by the service starting.
     */
    @JavascriptInterface
    public boolean startBackgroundLocation(String seconds, String endTime, String divcol) {
        if (!GpsChecker.isGpsEnabled(activity)) {
            return false;
        }

        try {
            // Seconds are turned into milliseconds, so "30" gives 30000. If seconds parses but
            // endTime does not, intervalMs is already changed when false is returned.
            intervalMs = Long.parseLong(seconds) * 1000;
            this.endTime = Long.parseLong(endTime);
        } catch (Exception ex) {
            return false;
        }

        // Empty or null divcol still returns true, but startLocationService later returns early
        // and starts nothing.
        scope = divcol;

        ServiceManager.getInstance().refresh();

        String[] permissions;
        // Background location joins the same request only at exactly API 29. From API 30 the
        // platform grants it separately, which checkBackPermission handles with a settings dialog.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
        }

        if (!PermissionChecker.hasAll(permissions, activity)) {
            boolean should;
            if (fragment != null) {
                // The fragment asks about FINE_LOCATION, while the activity asks about
                // permissions[0], which at API 29 is ACCESS_BACKGROUND_LOCATION.
                should = fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    should = activity.shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    should = true;
                }
            }

            String appName = activity.getPackageManager()
                    .getApplicationLabel(activity.getApplicationInfo())
                    .toString();
            if (should) {
                DialogUtil permissionDialog = DialogUtil.getInstance(activity);
                permissionDialog.setTitle(appName + "需要申请位置权限");
                permissionDialog.setMessage(appName + "需申请位置权限以便您能通过定位完成定位打卡。拒绝或取消授权不影响使用其他服务");
                permissionDialog.show();
            }

            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                DialogUtil.getInstance(activity).dismiss();

                // Background location may be refused; every other permission is required
                for (String permission : permissions) {
                    // Boolean.FALSE.equals treats a permission missing from the map as not
                    // refused. Any other refusal shows the cancel toast and calls endPatrol(true).
                    if (Boolean.FALSE.equals(result.get(permission))
                            && !Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
                        ToastUtils.show("已取消");
                        stopLocBack(true);
                        return;
                    }
                }

                // checkBackPermission re-checks the grants instead of trusting the result map.
                checkBackPermission();
            };
            if (fragment != null) {
                fragment.requestPermissionsForResult(permissions, callback);
            } else {
                activity.requestPermissionsForResult(permissions, callback);
            }
        } else {
            checkBackPermission();
        }

        return true;
    }

    /**
     * Missing foreground permissions stop the flow with a dialog to app details. From API 29, a
     * missing background grant shows a dialog whose cancel button still starts the service with
     * foreground access only.
     */
    public void checkBackPermission() {
        if (!PermissionChecker.hasAll(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS}, activity)) {

            new MyAlertDialog.AlertBuilder(activity)
                    .setTitle("提示")
                    .setMessage("未能获取位置权限，无法开始巡查")
                    .setPositiveButton("去设置", v -> LocationSettings.openAppDetails(activity, null))
                    .setNegativeButton("取消", v -> {
                    })
                    .create()
                    .show();

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (PermissionChecker.hasAll(new String[]{
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION}, activity)) {
                startLocationService();
            } else {
                new MyAlertDialog.AlertBuilder(activity)
                        .setTitle("提示")
                        .setMessage("为了保证在息屏状态下正常获得您的位置，请将定位权限设置为始终允许")
                        .setPositiveButton("去设置", v -> LocationSettings.openAppDetails(activity, null))
                        .setNegativeButton("取消", v -> startLocationService())
                        .create()
                        .show();
            }
        } else {
            startLocationService();
        }
    }

    @JavascriptInterface
    public void stopBackgroundLocation() {
        AccountStore.isDebug(activity);

        stopLocationService();
    }

    /**
     * The page always receives false; the only effect is the ServiceManager refresh.
     */
    @JavascriptInterface
    public boolean checkLocationRunning() {
        ServiceManager.getInstance().refresh();
        return false;
    }

    @JavascriptInterface
    public void checkLocationSend() {
        AccountStore.isDebug(activity);
        ServiceManager.getInstance().refresh();
    }

    @JavascriptInterface
    public void addCalendarEvent(String calendarId, String caption, String note, long time) {
        eventId = calendarId;
        eventTitle = caption;
        eventNote = note;
        eventTime = time;

        // Adding needs both calendar permissions; the callback re-checks with hasAll, so granting
        // only read access ends in the cancel toast.
        String[] permissions = new String[]{Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR};

        if (PermissionChecker.hasAll(permissions, activity)) {
            addCalendar();
        } else {
            boolean should;
            if (fragment != null) {
                should = fragment.shouldShowRequestPermissionRationale(permissions[0]);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    should = activity.shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    should = true;
                }
            }

            String appName = activity.getPackageManager()
                    .getApplicationLabel(activity.getApplicationInfo())
                    .toString();
            if (should) {
                DialogUtil permissionDialog = DialogUtil.getInstance(activity);
                permissionDialog.setTitle(appName + "需要修改日历权限");
                permissionDialog.setMessage(appName + "需申请修改日历权限以便您能添加日程。拒绝或取消授权不影响使用其他服务");
                permissionDialog.show();
            }

            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                DialogUtil.getInstance(activity).dismiss();

                if (PermissionChecker.hasAll(permissions, activity)) {
                    addCalendar();
                } else {
                    ToastUtils.show("已取消");
                }
            };
            if (fragment != null) {
                fragment.requestPermissionsForResult(permissions, callback);
            } else {
                activity.requestPermissionsForResult(permissions, callback);
            }
        }
    }

    public void addCalendar() {
        // The event's start and end are both eventTime, so it is a point in time. A return of 0
        // means success, and existCalendar(true) then queries and reports the real state.
        int result = CalendarHelper.addEvent(activity, eventTitle, eventNote, eventTime, eventTime, 0, eventId);
        if (result == 0) {
            ToastUtils.show("添加成功");
            existCalendar(true);
        } else {
            ToastUtils.show("添加失败");
            existCalendar(false);
        }
    }

    @JavascriptInterface
    public void deleteCalendarEvent(String calendarId) {
        eventId = calendarId;

        String[] permissions = new String[]{Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR};

        if (PermissionChecker.hasAll(permissions, activity)) {
            deleteCalendar();
        } else {
            boolean should;
            if (fragment != null) {
                should = fragment.shouldShowRequestPermissionRationale(permissions[0]);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    should = activity.shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    should = true;
                }
            }

            String appName = activity.getPackageManager()
                    .getApplicationLabel(activity.getApplicationInfo())
                    .toString();
            if (should) {
                DialogUtil permissionDialog = DialogUtil.getInstance(activity);
                permissionDialog.setTitle(appName + "需要申请修改日历权限");
                permissionDialog.setMessage(appName + "需申请修改日历权限以便您能删除日程。拒绝或取消授权不影响使用其他服务");
                permissionDialog.show();
            }

            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                DialogUtil.getInstance(activity).dismiss();

                if (PermissionChecker.hasAll(permissions, activity)) {
                    deleteCalendar();
                } else {
                    ToastUtils.show("已取消");
                }
            };
            if (fragment != null) {
                fragment.requestPermissionsForResult(permissions, callback);
            } else {
                activity.requestPermissionsForResult(permissions, callback);
            }
        }
    }

    /**
     * Result mapping: 0 (deleted) and 1 (not found) both report false. Any other failure
     * re-queries through existCalendar(true), because the event may still exist.
     */
    public void deleteCalendar() {
        int result = CalendarHelper.deleteEvent(activity, eventId);
        if (result == 0) {
            ToastUtils.show("删除成功");
            existCalendar(false);
        } else if (result == 1) {
            ToastUtils.show("没有找到该日程");
            existCalendar(false);
        } else {
            ToastUtils.show("删除失败");
            existCalendar(true);
        }
    }

    @JavascriptInterface
    public void existCalendarEvent(String calendarId) {
        eventId = calendarId;

        // Checking existence needs only READ_CALENDAR.
        String[] permissions = new String[]{Manifest.permission.READ_CALENDAR};

        if (PermissionChecker.hasAll(permissions, activity)) {
            existCalendar(true);
        } else {
            boolean should;
            if (fragment != null) {
                should = fragment.shouldShowRequestPermissionRationale(permissions[0]);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    should = activity.shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    should = true;
                }
            }

            String appName = activity.getPackageManager()
                    .getApplicationLabel(activity.getApplicationInfo())
                    .toString();
            if (should) {
                DialogUtil permissionDialog = DialogUtil.getInstance(activity);
                permissionDialog.setTitle(appName + "需要读取日历权限");
                permissionDialog.setMessage(appName + "需申请读取日历权限以便您能确定日程。拒绝或取消授权不影响使用其他服务");
                permissionDialog.show();
            }

            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                DialogUtil.getInstance(activity).dismiss();

                // Denial gives existCalendar(false), which skips the query and sends false to the
                // page.
                existCalendar(PermissionChecker.hasAll(permissions, activity));
            };
            if (fragment != null) {
                fragment.requestPermissionsForResult(permissions, callback);
            } else {
                activity.requestPermissionsForResult(permissions, callback);
            }
        }
    }

    /**
     * Without permission (isGain false) the query is skipped and false is reported. Example:
     * permission granted and event found builds "javascript:existCalendar(true)".
     */
    public void existCalendar(boolean isGain) {
        boolean isExist = false;
        if (isGain) {
            isExist = CalendarHelper.hasEvent(activity, eventId);
        }

        String methodName = "javascript:existCalendar(" + isExist + ")";
        // This can be reached from page-interface threads, and WebView calls must run on the main
        // thread, hence the main-looper post.
        new Handler(Looper.getMainLooper())
                .post(() -> webView.evaluateJavascript(methodName, value -> {
                }));
    }

    private void amapBack(String msg) {
        // JSONObject.quote turns the message into an escaped JS string literal, and String.valueOf
        // makes null into the text "null". Example: a"b becomes "a\"b".
        String methodName = "javascript:getaddress(" + JSONObject.quote(String.valueOf(msg)) + ")";
        new Handler(Looper.getMainLooper())
                .post(() -> webView.evaluateJavascript(methodName, value -> {
                }));
    }

    public void continueBack(String msg) {
        // Same quoting as amapBack, but it calls the page's getNewpos.
        String methodName = "javascript:getNewpos(" + JSONObject.quote(String.valueOf(msg)) + ")";
        new Handler(Looper.getMainLooper())
                .post(() -> webView.evaluateJavascript(methodName, value -> {
                }));
    }

    /**
     * Nothing starts without a scope from startBackgroundLocation. The reminder dialog shows on
     * every start until "don't remind" stores false under jsLocation/notice.
     */
    public void startLocationService() {
        AccountStore.isDebug(activity);

        if (TextUtils.isEmpty(scope)) {
            return;
        }

        ServiceManager.getInstance().refresh();

        if (isLocationNotice()) {
            new MyAlertDialog.AlertBuilder(activity)
                    .setTitle("提示")
                    .setMessage("开始巡查，请不要杀死客户端进程\n如果您没有设置定位权限为始终允许，请保持屏幕常亮")
                    .setPositiveButton("确定", v -> {

                    })
                    .setNegativeButton("不再提示", v -> saveLocationNotice())
                    .create()
                    .show();
        }
    }

    public void stopLocationService() {
        AccountStore.isDebug(activity);

        ServiceManager.getInstance().refresh();
    }

    /**
     * Calls the page's endPatrol; the permission-denial paths in this class pass true.
     */
    public void stopLocBack(boolean isSuccess) {
        String methodName = "javascript:endPatrol(" + isSuccess + ")";
        new Handler(Looper.getMainLooper())
                .post(() -> webView.evaluateJavascript(methodName, value -> {
                }));
    }

    public void switchPushBack(boolean isOpen) {
        String methodName = "javascript:getpushStatus(" + isOpen + ")";
        new Handler(Looper.getMainLooper())
                .post(() -> webView.evaluateJavascript(methodName, value -> {
                }));
    }

    /**
     * The token is quoted as a JS string; a null token arrives in the page as the string "null".
     */
    public void setToken(String token) {
        String methodName = "javascript:setToken(" + JSONObject.quote(String.valueOf(token)) + ")";
        new Handler(Looper.getMainLooper())
                .post(() -> webView.evaluateJavascript(methodName, value -> {
                }));
    }

    /**
     * Clears the inherited tokenPending flag, then gives the token to the page twice: pushed
     * through setToken and returned directly.
     */
    @JavascriptInterface
    public String getToken() {
        AccountStore.isDebug(activity);

        String token = AccountStore.getToken(activity);
        tokenPending = false;
        setToken(token);
        return token;
    }

    public void startAmap(int serviceId) {
        ServiceManager.getInstance().refresh();
    }

    /**
     * Needs all three foreground permissions, re-checked after the prompt; denial shows the cancel
     * toast and calls endPatrol(true).
     */
    @JavascriptInterface
    public void amapLocation() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

        if (!PermissionChecker.hasAll(permissions, activity)) {
            boolean should;
            if (fragment != null) {
                should = fragment.shouldShowRequestPermissionRationale(permissions[0]);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    should = activity.shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    should = true;
                }
            }

            String appName = activity.getPackageManager()
                    .getApplicationLabel(activity.getApplicationInfo())
                    .toString();
            if (should) {
                DialogUtil permissionDialog = DialogUtil.getInstance(activity);
                permissionDialog.setTitle(appName + "需要申请位置权限");
                permissionDialog.setMessage(appName + "需申请位置权限以便您能通过定位完成打卡或表单填写。拒绝或取消授权不影响使用其他服务");
                permissionDialog.show();
            }

            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                DialogUtil.getInstance(activity).dismiss();

                if (PermissionChecker.hasAll(permissions, activity)) {
                    startAmap();
                } else {
                    ToastUtils.show("已取消");
                    stopLocBack(true);
                }
            };
            if (fragment != null) {
                fragment.requestPermissionsForResult(permissions, callback);
            } else {
                activity.requestPermissionsForResult(permissions, callback);
            }
        } else {
            startAmap();
        }
    }

    /**
     * The no-argument form passes -1 as the service id.
     */
    public void startAmap() {
        startAmap(-1);
    }

    public void locationAmap() {
        LocationManager.getInstance().start();
    }

    /**
     * The JSON is embedded as an object literal, not quoted. org.json drops keys whose value is
     * null, so a failure call such as (-3, -3, null, null) sends an object with only lat and lng.
     */
    public void locationAmapBack(double lat, double lng, String address, String country) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            jsonObject.put("address", address);
            jsonObject.put("point", country);
        } catch (JSONException ignored) {

        }

        String methodName = "javascript:getAmap(" + jsonObject + ")";
        new Handler(Looper.getMainLooper())
                .post(() -> webView.evaluateJavascript(methodName, value -> {
                }));
    }

    /**
     * Defaults to true, so the reminder shows until saveLocationNotice has run once.
     */
    private boolean isLocationNotice(){
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("jsLocation", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("notice",true);
    }
    private void saveLocationNotice(){
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("jsLocation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("notice",false);
        editor.apply();
    }

    /**
     * Defaults to one hour, 1*60*60*1000 = 3,600,000 ms, until startBackgroundLocation overwrites
     * it.
     */
    public long intervalMs = 1 * 60 * 60 * 1000;
    /**
     * -1 until startBackgroundLocation parses a value.
     */
    public long endTime = -1;
    public String scope;
    /**
     * fileId and divcol are set by the upload success callbacks and read by each poll.
     */
    public String fileId;
    public String divcol;
    /**
     * Created on the first poll and reused for every later upload.
     */
    public UploadPoller pollTask;
    public final String tag = "JSMethods";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the bridge;
     * pollRunnable runs on it.
     */
    public final Handler handler = new Handler();
    // Polls the uploaded video every 3 seconds until it is ready, then hands it to the page
    public final Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            // The poller routes its host callbacks to the fragment when present, otherwise to the
            // activity.
            if (pollTask == null) {
                pollTask = new UploadPoller(activity,
                        fragment == null ? activity : fragment,
                        new UploadPoller.UploadListener() {
                            @Override
                            public void finish() {
                                if (fragment == null) {
                                    activity.hideLoading();
                                } else {
                                    fragment.hideLoading();
                                }
                            }

                            @Override
                            public void success(Files files) {
                                AppLogger.log(files.getOldUrl());
                                // Only status 2 counts as ready. Other statuses leave polling
                                // running, so the next run comes 3000 ms later.
                                if (files.getStatus() == 2) {
                                    String methodName = "javascript:receiveVideo("
                                            + JSONObject.quote(String.valueOf(files.getOldUrl())) + ")";
                                    new Handler(Looper.getMainLooper())
                                            .post(() -> webView.evaluateJavascript(methodName, value -> {
                                            }));

                                    // Cancels the pending repost so the loop stops after the URL
                                    // has been handed to receiveVideo.
                                    handler.removeCallbacks(pollRunnable);
                                }
                            }

                            @Override
                            public void error(int code, String message) {
                                // Polling also stops on any poll error; the page gets no
                                // receiveVideo call.
                                handler.removeCallbacks(pollRunnable);
                            }
                        });
            }
            pollTask.poll(fileId, divcol);
            // Reschedules itself after each poll. The loop ends only when a success with status 2
            // or an error removes the pending callback.
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Builds the dialog only once, then refreshes its text on every call. Example: count 5 gives a
     * message with 5 remaining, and a later call with 4 updates it in place.
     */
    private void showLocationDialog(int count) {
        if (locationDialog == null) {
            locationDialog = new MyAlertDialog.AlertBuilder(activity)
                    .setTitle("提示")
                    .setMessage("正在发送位置信息..剩余" + count + "条")
                    .setCancelable(true)
                    .create();
        }

        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
        locationDialog.setMessage("正在发送位置信息..剩余" + count + "条");
    }

    /**
     * The page picks between the two jumpToMessageList overloads by argument count; this one
     * passes the business fields to the navigator unchanged.
     */
    @JavascriptInterface
    public void jumpToMessageList(String bizTypeId, String bizTypeName, String title, String content, String domainKey, int bizType) {
        MessageManager.MessageNavigator navigator = MessageManager.getInstance().getNavigator();
        if (navigator != null) {
            navigator.open(activity, bizTypeId, bizTypeName, title, content, domainKey, bizType);
        }
    }

    @JavascriptInterface
    public void checkUpdate() {
        // The no-update callback is set before the check starts, so a manual check gives a toast
        // when already up to date.
        UpdateChecker.setNoUpdateCallback(() -> ToastUtils.show("当前已是最新版本"));
        UpdateChecker.check(activity, true);
    }

    @JavascriptInterface
    public void openWXProgram(String username, String path) {
        // A null or empty username returns silently; path is passed on as given, even if null.
        if (TextUtils.isEmpty(username)) {
            return;
        }

        new WxProgramOpener(activity).open(username, path);
    }

}

/*
 * Calls WebJsBridge's methods directly, the way the page's script does, on a LinkActivity that has
 * a whitelisted page open. It checks the effects on the system: started intents, permission
 * requests, toasts, dialogs, and the javascript the bridge evaluates back into the web view.
 * open() must run first in every test, because the helpers below read the activity it stores.
 * Permission prompts are answered by hand through answerPermissions, results from pickers, the
 * camera and settings screens are fed back with receiveResult, and the main looper is idled before
 * the last evaluated script is read. The calendar test registers a small ContentProvider that
 * keeps events in a list, so adding, finding and deleting an event can be observed.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.renmeno.bdwenlv.activity.ArticleActivity;
import com.selveno.webview.activity.LinkActivity;
import com.yk.bdrecruit.activity.MessageRecruitListActivity;

import net.taldelia.app.MainActivity;
import net.taldelia.app.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.SharedPreferencesUtil;

import login.LoginActivity;
import modules.ModuleActivity;

/**
 * The page's commands, called on the bridge as the page calls them, in the link screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest extends ServerTest {
    /**
     * Set by open() and read by every helper below, so no helper works before open() has run.
     */
    private LinkActivity activity;

    private WebJsBridge open() {
        // The page's host is put in the white list before the activity is built, so the URL passed
        // below falls under it.
        SharedPreferencesUtil.putList(context, "white", "list", Arrays.asList("pages.example.org"));
        activity = Robolectric.buildActivity(LinkActivity.class,
                new Intent(context, LinkActivity.class).putExtra("url", "https://pages.example.org/a")).setup().get();
        // The activity's own bridge instance, so state it keeps, such as fileId, can be inspected.
        return activity.jsBridge;
    }

    private String lastScript() {
        // Work the bridge posts to the main thread runs only when the looper idles, so without
        // this the script read could be an older one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    private void answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so a granted answer needs
        // no filling.
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            // Granting also updates the application's permission state, so later self-checks by
            // the activity pass as well.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivers the answer straight to the activity's callback, as the system would after a
        // prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // As the system's dispatch does, the activity may ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
    }

    private Intent next() {
        // The bridge starts some screens from the activity and others from the application
        // context, so both queues are checked, the activity's first.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(context).getNextStartedActivity();
    }

    private String nextScreen() {
        return next().getComponent().getClassName();
    }

    private String nextModule() {
        Intent intent = next();
        // Module screens all share ModuleActivity and differ only by the "module" extra.
        assertEquals(ModuleActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("module");
    }

    @Test
    public void navigationOpensTheAppsScreensTheSystemOrTheStandIn() {
        WebJsBridge bridge = open();
        bridge.jumpToMessageList();
        assertEquals(MessageRecruitListActivity.class.getName(), nextScreen());
        bridge.messagePage();
        assertEquals(MessageRecruitListActivity.class.getName(), nextScreen());
        // The article id is carried as the id query parameter of the intent's data Uri.
        bridge.openArticle("12", "古镇", 1);
        Intent article = next();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("12", article.getData().getQueryParameter("id"));
        bridge.openLink("https://pages.example.org/b");
        assertEquals("https://pages.example.org/b", next().getStringExtra("url"));
        bridge.openCircleMain(3);
        assertEquals(MainActivity.class.getName(), nextScreen());
        bridge.searchPage();
        // The search screen is checked by its class name string.
        assertEquals("com.selveno.bdregion.activity.CircleSearchActivity", nextScreen());

        bridge.pdfPage("https://pages.example.org/a.pdf");
        // PDF and video links are handed to the system by MIME type.
        assertEquals("application/pdf", next().getType());
        bridge.openVideo("https://pages.example.org/a.mp4");
        assertEquals("video/*", next().getType());

        bridge.meetingListPage();
        assertEquals("会议列表", nextModule());
        bridge.conferenceListPage();
        assertEquals("大会列表", nextModule());
        bridge.signPage("https://pages.example.org/a.pdf", "https://pages.example.org/signed", 2, true);
        assertEquals("PDF签署", nextModule());
        bridge.openChart("月份", 3);
        assertEquals("图表", nextModule());
        bridge.accountPage();
        assertEquals("账号", nextModule());
        bridge.openPassEdit();
        assertEquals("修改密码", nextModule());
        bridge.openPhoneEdit();
        assertEquals("修改手机号", nextModule());
        bridge.openUserInfoEdit();
        assertEquals("编辑个人资料", nextModule());
        bridge.openMySetting();
        assertEquals("我的设置", nextModule());
        bridge.openWXProgram("", "pages/index");
        bridge.openWXProgram("gh_1", "pages/index");
        assertEquals("微信小程序", nextModule());

        // Sharing starts a chooser. The text inside joins title, content and link with newlines
        // and leaves the image URL out.
        bridge.share(1, "标题", "内容", "https://pages.example.org/a.png", "https://pages.example.org/a");
        Intent shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("标题\n内容\nhttps://pages.example.org/a", shared.getStringExtra(Intent.EXTRA_TEXT));

        // A saved token lets the test confirm that logout clears it to an empty string.
        AccountStore.save(context, "t-1", "u-1");
        bridge.logout();
        assertEquals("", AccountStore.getToken(context));
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void aVideoPickedFromTheSheetIsUploadedAndHandedToThePageWhenReady() throws Exception {
        // The upload is accepted only when signed in, so sign-in happens before the screen opens.
        signIn("uploader");
        WebJsBridge bridge = open();
        bridge.showBottomSheet();
        // The sheet is a PopupWindow shown through the main looper, so the looper idles before the
        // popup is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ((ViewGroup) sheet.getContentView()).getChildAt(0).performClick();
        // Granting the permission is what lets the video picker start.
        answerPermissions(true);

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        File video = new File(context.getCacheDir(), "clip.mp4");
        // A tiny file with a few bytes, so the upload has content.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // fileId is set once the upload has finished.
        await(() -> bridge.fileId != null);
        // Advances the looper's clock by three seconds, so work the bridge scheduled with a delay
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> String.valueOf(lastScript()).startsWith("javascript:receiveVideo"));
        // The page receives the picked file's name at the end of the receiveVideo call.
        assertTrue(lastScript().endsWith("clip.mp4\")"));
    }

    /** FileProvider keeps the roots it resolved first for the whole JVM; each test has its own directories. */
    @Before
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Reads a showing latest dialog as the loader being visible.
     */
    private boolean loading() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Hands the picker (or camera) the file as the app's content Uri; a file over 200 MB is left sparse. */
    private Uri pick(File file, long size, Uri output) throws Exception {
        // setLength sizes the file without writing its bytes, so a file of over 200 MB costs no
        // real disk space.
        try (RandomAccessFile bytes = new RandomAccessFile(file, "rw")) {
            bytes.setLength(size);
        }
        // Without an explicit output Uri, the file is handed over as the app's FileProvider
        // content Uri, as a picker would return it.
        Uri uri = output != null ? output : FileProvider.getUriForFile(context, "net.taldelia.app.provider", file);
        // Answers whichever activity-for-result is pending, which is the picker or camera the
        // bridge just started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        return uri;
    }

    @Test
    public void aVideoOverTheLimitIsNotUploadedAndAFailedOrUnreadableUploadHidesTheLoader() throws Exception {
        WebJsBridge bridge = open();
        File movies = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        bridge.startCameras();
        // The camera's EXTRA_OUTPUT Uri is read with peek, which leaves the request queued for
        // pick() to answer. The file is then written exactly where the camera was told to record.
        Uri recorded = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 201L << 20 is 201 × 1,048,576 = 210,763,776 bytes, which is 1 MB over the 200 MB limit.
        pick(new File(movies, recorded.getLastPathSegment()), 201L << 20, recorded);
        assertEquals("最大限制上传200M的视频", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        bridge.openChoose();
        // A chosen file over the limit is also refused before the loader shows.
        pick(new File(movies, "long.mp4"), 201L << 20, null);
        assertFalse(loading());

        // Signed out, the server refuses the upload.
        bridge.openChoose();
        // An 8-byte file is within the limit, so the loader shows while the upload runs.
        pick(new File(movies, "short.mp4"), 8, null);
        assertTrue(loading());
        // Signed out, the upload is refused, and the loader is hidden once that message arrives.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading());

        // Before Android R the picked video is copied first; one that can't be read is not uploaded.
        bridge.openChoose();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Q for this one result so the copy path is taken. The finally block
        // restores it so later code sees the real version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(FileProvider.getUriForFile(context, "net.taldelia.app.provider", new File(movies, "gone.mp4"))));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("无法读取所选的视频", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
    }

    @Test
    public void needLoginOpensTheLoginUntilLoggedInThenGivesTheToken() {
        WebJsBridge bridge = open();
        // Signed out, needLogin returns null and opens the login screen.
        assertNull(bridge.needLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AccountStore.save(context, "t-9", "u-9");
        // Once a token is stored, needLogin and getToken both return it, and the token is also
        // pushed to the page through setToken.
        assertEquals("t-9", bridge.needLogin());
        assertEquals("t-9", bridge.getToken());
        assertEquals("javascript:setToken(\"t-9\")", lastScript());
    }

    @Test
    public void callingAsksForThePhonePermission() {
        WebJsBridge bridge = open();
        // A bare number is accepted. Denying the phone permission shows a cancel toast and places
        // no call.
        bridge.calling("10086");
        answerPermissions(false);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());

        // The number already starts with "tel:" and the call's data stays "tel:10010", so the
        // prefix is not doubled.
        bridge.calling("tel:10010");
        answerPermissions(true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        // Skips other intents still queued from earlier steps until the call itself is found.
        while (!Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10010", call.getDataString());
    }

    @Test
    public void settingsAndPushState() {
        WebJsBridge bridge = open();
        // With GPS off, asking opens the location settings for a result.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge.openGPSSetting();
        ShadowActivity.IntentForResult gps = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.getAction());
        // Returning from settings with GPS still off reports -3 for both coordinates.
        shadowOf(activity).receiveResult(gps.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:getAmap({\"lat\":-3,\"lng\":-3})", lastScript());

        bridge.goSystemSetting();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Push starts enabled. Calling changeMessage(true) turns it off, and the page is told
        // false.
        assertTrue(bridge.getPushStatus());
        bridge.changeMessage(true);
        assertEquals("javascript:getpushStatus(false)", lastScript());
        assertFalse(bridge.getPushStatus());
    }

    @Test
    public void locationReportsGpsOffRefusalAndTheFix() throws Exception {
        WebJsBridge bridge = open();
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bridge.getLocationAmap();
        answerPermissions(false);
        // A refused location permission is reported with -2 for both coordinates.
        assertEquals("javascript:getAmap({\"lat\":-2,\"lng\":-2})", lastScript());

        bridge.getLocationAmap();
        answerPermissions(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        // Once permission is granted, the first simulated fix is sent to the page with its
        // latitude and longitude.
        shadowOf(locations).simulateLocation(fix);
        await(() -> lastScript().contains("30.5"));
        assertEquals("javascript:getAmap({\"lat\":30.5,\"lng\":114.25})", lastScript());
    }

    @Test
    public void calendarEventsAreAddedFoundAndDeleted() {
        // Registers the provider below under the calendar authority and grants calendar access in
        // advance, so no prompt interrupts the bridge.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        WebJsBridge bridge = open();
        // "ev-1" is the event's uid, which the provider matches on for find and delete. The last
        // argument is a time in epoch milliseconds.
        bridge.addCalendarEvent("ev-1", "开会", "三楼", 1700000000000L);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Adding also tells the page the event exists.
        assertEquals("javascript:existCalendar(true)", lastScript());

        bridge.deleteCalendarEvent("ev-1");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        bridge.existCalendarEvent("ev-1");
        assertEquals("javascript:existCalendar(false)", lastScript());
        // The event is already gone, so the provider deletes zero rows and the bridge reports that
        // nothing was found.
        bridge.deleteCalendarEvent("ev-1");
        assertEquals("没有找到该日程", ShadowToast.getTextOfLatestToast());
    }

    /** The host's calendar provider: one calendar, events kept in memory. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Events are kept in insertion order. An event's row id is its index plus one.
         */
        private final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // Any calendars query returns the single calendar with _id 1.
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[]{1});
            }
            for (ContentValues event : events) {
                // Event queries match UID_2445 against args[0], so the caller must pass the uid as
                // its first selection argument. The row id computed here equals the id that insert
                // returned.
                if (uri.getPath().startsWith("/events") && event.getAsString(CalendarContract.Events.UID_2445).equals(args[0])) {
                    cursor.addRow(new Object[]{events.indexOf(event) + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The appended id is the list size after adding, for example 1 for the first event,
            // which matches the index + 1 row id that query reports.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = events.size();
            // Removes every event whose uid equals args[0]. The count returned is 0 when nothing
            // matched, as happens on a second delete of the same uid.
            events.removeIf(event -> event.getAsString(CalendarContract.Events.UID_2445).equals(args[0]));
            return before - events.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}

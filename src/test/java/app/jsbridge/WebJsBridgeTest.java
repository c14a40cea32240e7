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
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.selveno.webview.activity.LinkActivity;

import net.taldelia.app.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdconnector.data.SharedPreferencesUtil;

import login.LoginActivity;

/**
 * The page's commands, called on the bridge as the page calls them, in the link screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest extends ServerTest {
    private LinkActivity activity;

    private WebJsBridge open() {
        SharedPreferencesUtil.putList(context, "white", "list", Arrays.asList("pages.example.org"));
        activity = Robolectric.buildActivity(LinkActivity.class,
                new Intent(context, LinkActivity.class).putExtra("url", "https://pages.example.org/a")).setup().get();
        return activity.jsBridge;
    }

    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    private void answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // As the system's dispatch does, the activity may ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
    }

    @Test
    public void needLoginOpensTheLoginUntilLoggedInThenGivesTheToken() {
        WebJsBridge bridge = open();
        assertNull(bridge.needLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AccountStore.save(context, "t-9", "u-9");
        assertEquals("t-9", bridge.needLogin());
        assertEquals("t-9", bridge.getToken());
        assertEquals("javascript:setToken(\"t-9\")", lastScript());
    }

    @Test
    public void callingAsksForThePhonePermission() {
        WebJsBridge bridge = open();
        bridge.calling("10086");
        answerPermissions(false);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());

        bridge.calling("tel:10010");
        answerPermissions(true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10010", call.getDataString());
    }

    @Test
    public void settingsAndPushState() {
        WebJsBridge bridge = open();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge.openGPSSetting();
        ShadowActivity.IntentForResult gps = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.getAction());
        shadowOf(activity).receiveResult(gps.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:getAmap({\"lat\":-3,\"lng\":-3})", lastScript());

        bridge.goSystemSetting();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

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
        assertEquals("javascript:getAmap({\"lat\":-2,\"lng\":-2})", lastScript());

        bridge.getLocationAmap();
        answerPermissions(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        shadowOf(locations).simulateLocation(fix);
        await(() -> lastScript().contains("30.5"));
        assertEquals("javascript:getAmap({\"lat\":30.5,\"lng\":114.25})", lastScript());
    }

    @Test
    public void calendarEventsAreAddedFoundAndDeleted() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        WebJsBridge bridge = open();
        bridge.addCalendarEvent("ev-1", "开会", "三楼", 1700000000000L);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:existCalendar(true)", lastScript());

        bridge.deleteCalendarEvent("ev-1");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        bridge.existCalendarEvent("ev-1");
        assertEquals("javascript:existCalendar(false)", lastScript());
        bridge.deleteCalendarEvent("ev-1");
        assertEquals("没有找到该日程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUpdateOffersANewerReleaseOrSaysItIsTheLatest() throws Exception {
        WebJsBridge bridge = open();
        bridge.checkUpdate();
        await(() -> "没有发布的版本".equals(ShadowToast.getTextOfLatestToast()));

        server.add("release", "versionCode", 0, "url", "https://pages.example.org/app.apk");
        bridge.checkUpdate();
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        server.add("release", "versionCode", 7, "url", "https://pages.example.org/app-7.apk");
        bridge.checkUpdate();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void commandsFromTheBridgeThreadRunOnTheMainThread() throws Exception {
        WebJsBridge bridge = open();
        Thread javaBridge = new Thread(() -> bridge.calling("10086"));
        javaBridge.start();
        javaBridge.join();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The host's calendar provider: one calendar, events kept in memory. */
    public static class CalendarProvider extends ContentProvider {
        private final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[]{1});
            }
            for (ContentValues event : events) {
                if (uri.getPath().startsWith("/events") && event.getAsString(CalendarContract.Events.UID_2445).equals(args[0])) {
                    cursor.addRow(new Object[]{events.indexOf(event) + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = events.size();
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

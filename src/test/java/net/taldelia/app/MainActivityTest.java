/*
 * Tests MainActivity rules that span its pages: the JavaScript bridge of the zone web page (update
 * check, location, scanning, opening the circle), back handling through web history, and hiding
 * and showing the tab bar while a list scrolls. zonePage builds the launcher and returns the first
 * LinkFragment nested in its top-level pages. Tests then call jsBridge methods directly or from a
 * HandlerThread, as the WebView would, and wait on the main looper for toasts, dialogs, evaluated
 * JavaScript or started intents.
 */
package net.taldelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.Intents;
import com.selveno.bdelements.fragment.LinkFragment;
import com.selveno.webview.activity.LinkActivity;

import net.taldelia.app.fragment.RegionCircleMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import b3.AppConfig;

/**
 * The launcher's own rules: the tab bar while a page scrolls, back on a web page, the circle asked for by a page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    private ActivityController<MainActivity> launcher;

    /** The 专区 page's web page, shown when the launcher starts. */
    private LinkFragment zonePage() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // Looks one level down, into each top-level page's child fragments, and returns the first
        // LinkFragment found.
        for (Fragment page : launcher.get().getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof LinkFragment) {
                    return (LinkFragment) child;
                }
            }
        }
        throw new AssertionError("no web page");
    }

    /** Lets the pages' idle timers (real seconds, the screen's clock) run for about a second. */
    private void tick() throws InterruptedException {
        // Fifteen rounds of 100 ms give about 1.5 s of real time, with the main looper idled each
        // round so that timers posted to it can run.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Calls a page's command on a thread with its own looper, as the WebView calls the bridge. */
    private void onPageThread(Runnable command) {
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        // The command runs off the main thread, so whatever it shows must reach the main looper
        // before await can see it.
        new Handler(bridgeThread.getLooper()).post(command);
    }

    @Test
    public void checkUpdateFromThePageSaysTheServersWordTheLatestOrOffersTheNewRelease() throws Exception {
        LinkFragment zone = zonePage();
        onPageThread(zone.jsBridge::checkUpdate);
        // With no release stored, the expected answer is 没有发布的版本.
        await(() -> "没有发布的版本".equals(ShadowToast.getTextOfLatestToast()));

        // The test expects a release with versionCode 0 to count as not newer, giving 当前已是最新版本.
        server.add("release", "versionCode", 0, "url", "https://pages.example.org/app.apk");
        onPageThread(zone.jsBridge::checkUpdate);
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // versionCode 7 is expected to count as newer, so a dialog offering it must be showing.
        server.add("release", "versionCode", 7, "url", "https://pages.example.org/app-7.apk");
        onPageThread(zone.jsBridge::checkUpdate);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theZonePageGetsItsLocationFix() throws Exception {
        LinkFragment zone = zonePage();
        // Both location permissions are granted and GPS is enabled before the bridge asks for a
        // fix.
        shadowOf(launcher.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) launcher.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        onPageThread(zone.jsBridge::getLocationAmap);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        await(() -> {
            // The fix is simulated again on every poll, because the bridge may only register for
            // updates after its thread has run; the page must receive it as getAmap with lat and
            // lng.
            shadowOf(locations).simulateLocation(fix);
            return "javascript:getAmap({\"lat\":30.5,\"lng\":114.25})".equals(shadowOf(zone.webView).getLastEvaluatedJavascript());
        });
    }

    @Test
    public void onlyTheShownListPageHidesAndShowsTheTabBar() throws Exception {
        // Two style-3 pages are stored, and articles are added only for channel 2, the ids of 专题,
        // so only that list has rows to scroll.
        server.add("page", "style", 3, "type", 1, "title", "要闻", "config", "{\"ids\":1}");
        server.add("page", "style", 3, "type", 1, "title", "专题", "config", "{\"ids\":2}");
        for (int i = 0; i < 20; i++) {
            server.add("article", "channelId", 2, "style", 2, "title", "专题" + i, "pubtime", "2024-04-01 09:00:00");
        }
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        RegionCircleMainFragment circle = CirclePageTest.circleOf(launcher.get());
        await(() -> circle.viewPager.getAdapter() != null);
        // The pager is expected to open on position 1, which holds 专题.
        assertEquals("专题", circle.titles.get(circle.viewPager.getCurrentItem()));
        RecyclerView list = ((Fragment) circle.fragments.get(1)).requireView().findViewById(R.id.artlist);
        await(() -> list.getChildCount() > 0);
        // Advances the looper clock by 3 s so that timers pending from startup have passed before
        // the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View tabBar = launcher.get().findViewById(R.id.main_tabs);

        // The third row's top ends up in the bar's height above the list's bottom.
        list.scrollBy(0, 100);
        // Scrolling the shown list down hides the tab bar.
        assertEquals(View.GONE, tabBar.getVisibility());
        // 要闻, kept alive beside it and idle, is not heard; the shown page shows the bar once it idles.
        tick();
        assertEquals(View.GONE, tabBar.getVisibility());
        // The list's height while the bar is hidden, used below to measure the shrink.
        int tall = list.getHeight();
        // Frames wait for the clock, so the bar is seen shown before the list lays out again.
        ShadowChoreographer.setPaused(true);
        // Advancing the looper clock lets the shown page's idle timer run and show the bar again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> tabBar.getVisibility() == View.VISIBLE);
        // Shorter by the bar, the list loses its third row: a layout, not a scroll, and the bar stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list shrinks by exactly the bar's height.
        assertEquals(tall - tabBar.getHeight(), list.getHeight());
        tick();
        // The shrink comes from a layout, not a scroll, so the bar stays visible after another
        // tick.
        assertEquals(View.VISIBLE, tabBar.getVisibility());
    }

    @Test
    public void backOnTheZonePageGoesBackInItsHistoryThenClosesTheLauncher() {
        LinkFragment zone = zonePage();
        // The page's starting URL, which the first back must return to.
        String first = zone.webView.getUrl();
        // The page goes on from its list to a detail page.
        shadowOf(zone.webView).pushEntryToHistory(first);
        shadowOf(zone.webView).pushEntryToHistory("https://" + AppConfig.getInstance().getHost() + "/NRpaisss/zq-detail.html?id=3");

        // The first back steps back in the web history instead of finishing the launcher.
        launcher.get().onBackPressed();
        assertEquals(first, zone.webView.getUrl());
        assertFalse(launcher.get().isFinishing());
        launcher.get().onBackPressed();
        // With no web history left, back finishes the launcher.
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void aScanThePageOpensHandsEveryResultToTheAppWhichFollowsOnlyLinks() {
        LinkFragment zone = zonePage();
        Activity screen = launcher.get();
        // Three scan outcomes: plain text, a cancelled scan (null), and a link.
        for (String scanned : new String[]{"柜台 12", null, "https://pages.example.org/sign?id=4"}) {
            zone.jsBridge.scanCode(true);
            ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
            // startActivityForResult is also recorded among started activities, so that entry is
            // popped too, leaving only what the result itself starts.
            shadowOf(screen).getNextStartedActivity();
            // A null result is delivered as RESULT_CANCELED and the others as RESULT_OK.
            shadowOf(screen).receiveResult(scan.intent, scanned == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra(Intents.Scan.RESULT, scanned));
            shadowOf(Looper.getMainLooper()).idle();
            // Cancelled scans and text without "//" may start nothing and must not be evaluated as
            // script in the page.
            if (scanned == null || !scanned.contains("//")) {
                assertNull(shadowOf(screen).getNextStartedActivity());
                assertNull(shadowOf(zone.webView).getLastEvaluatedJavascript());
            }
        }
        // Only the link is followed, opening LinkActivity with the scanned URL as its url extra.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://pages.example.org/sign?id=4", next.getStringExtra("url"));
    }

    @Test
    public void openCircleMainFromAPageShowsTheCircle() {
        LinkFragment zone = zonePage();
        RadioGroup tabs = launcher.get().findViewById(R.id.main_tabs);
        // The zone tab is checked at start; the test reads the tab buttons' ids as 0 and 1.
        assertEquals(0, tabs.getCheckedRadioButtonId());
        // openCircleMain is expected to start MainActivity again with an intent that selects the
        // circle.
        zone.jsBridge.openCircleMain(7);
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        // Delivering that intent to the running launcher checks tab 1.
        launcher.newIntent(intent);
        assertEquals(1, tabs.getCheckedRadioButtonId());
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : launcher.get().getSupportFragmentManager().getFragments()) {
            // After idling, every top-level page except the circle page must be hidden.
            assertEquals(page instanceof RegionCircleMainFragment, !page.isHidden());
        }
        // A fresh launcher built from the same intent must also open on tab 1.
        MainActivity started = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(1, ((RadioGroup) started.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
    }
}

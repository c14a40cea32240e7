/*
 * Checks the app's web pages: the launcher's zone page and the rules that decide which hosts may
 * load and which get the JSMethods bridge. Sites added to the server carry a host, a bridge flag
 * and an optional user list, and the LinkActivity and LinkFragment screens follow these once the
 * lists are fetched. The tests read ShadowWebView for the last loaded URL and the registered
 * interfaces, and read the error view of a denied page.
 */
package com.selveno.bdelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selveno.bdelements.fragment.LinkFragment;
import com.selveno.webview.activity.LinkActivity;

import net.taldelia.app.MainActivity;
import net.taldelia.app.ServerTest;
import net.taldelia.app.fragment.SingleLinkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import b3.AppConfig;

/**
 * Web pages as pages: the launcher's zone page, and the white and app lists fetched from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPageTest extends ServerTest {

    @Test
    public void launcherShowsTheZonePageOfTheConfiguredHost() throws Exception {
        // Allowing the bridge for localhost lets the zone page get the JSMethods interface.
        server.add("site", "host", "localhost", "bridge", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher's first fragment must be the single link page, which loads its web page in
        // a child fragment once it has one.
        Fragment zone = main.getSupportFragmentManager().getFragments().get(0);
        assertEquals(SingleLinkFragment.class, zone.getClass());
        await(() -> !zone.getChildFragmentManager().getFragments().isEmpty());
        LinkFragment page = (LinkFragment) zone.getChildFragmentManager().getFragments().get(0);

        ShadowWebView web = shadowOf(page.webView);
        await(() -> web.getLastLoadedUrl() != null);
        // The zone page's address is built on the configured host with a fixed path.
        assertEquals("https://" + AppConfig.getInstance().getHost() + "/NRpaisss/zq-list.html", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("JSMethods"));
    }

    @Test
    public void hostsOffTheUsersAppListAreDenied() throws Exception {
        String member = server.add("user", "name", "member");
        // pages.example.org carries the bridge and lists only the member, while open.example.org
        // has neither.
        server.add("site", "host", "pages.example.org", "bridge", true, "users", Arrays.asList(member));
        server.add("site", "host", "open.example.org");
        // Logged out, the server gives no app list: the page loads with the white list alone.
        LinkActivity loggedOut = start("https://pages.example.org/a");
        await(() -> shadowOf(loggedOut.webView).getLastLoadedUrl() != null);
        assertNotNull(shadowOf(loggedOut.webView).getJavascriptInterface("JSMethods"));

        signIn("visitor");
        LinkActivity open = start("https://open.example.org/a");
        await(() -> shadowOf(open.webView).getLastLoadedUrl() != null);
        // A host off the white list loads but never receives the bridge.
        assertNull(shadowOf(open.webView).getJavascriptInterface("JSMethods"));

        LinkActivity denied = start("https://pages.example.org/a");
        // Signed in as someone off the site's user list, the page is denied: the error view shows
        // the no-access message and no URL is loaded.
        assertEquals(View.VISIBLE, denied.errorView.getVisibility());
        assertEquals("无权访问该页面", ((TextView) denied.errorView.getChildAt(0)).getText().toString());
        assertNull(shadowOf(denied.webView).getLastLoadedUrl());
    }

    private LinkActivity start(String url) {
        // The page address is passed in the "url" extra, which LinkActivity reads on creation.
        return Robolectric.buildActivity(LinkActivity.class, new Intent(context, LinkActivity.class).putExtra("url", url)).setup().get();
    }
}

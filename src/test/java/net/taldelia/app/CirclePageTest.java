/*
 * Exercises RegionCircleMainFragment inside MainActivity against the StandInServer that ServerTest
 * provides. Each test stores pages, tabs, users or themes on the server, starts the launcher,
 * switches to the 圈子 tab and waits until the view pager has an adapter, which marks the end of
 * loading. Checks read the fragment's titles, fragments, tab layout and buttons directly, and
 * follow started intents, dialogs and toasts through Robolectric shadows. The choice-dialog
 * helpers always read the latest dialog shown, so they must be called after the click that opens
 * it has been idled.
 */
package net.taldelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renmeno.bdwenlv.activity.CircleArtDetailsActivity;
import com.renmeno.bdwenlv.adapter.GongLueAdapter;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.selveno.bdprofile.entity.FollowParam;
import com.google.gson.JsonParser;
import com.selveno.bdarticles.fragment.ArticleFragment;
import com.selveno.bdbase.fragment.BlankFragment;
import com.selveno.bdelements.fragment.LinkFragment;
import com.selveno.bdregion.activity.CircleSearchActivity;
import com.selveno.bdregion.fragment.RegionFollowFragment;
import com.selveno.bdshop.fragment.NoShopFragment;
import com.selveno.bdviews.function.NetErrView;

import net.taldelia.app.fragment.RegionCircleMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import b3.ApiClient;
import b3.AppConfig;
import p4.FollowApi;
import login.LoginActivity;
import modules.ModuleActivity;

/**
 * The circle page in the launcher, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePageTest extends ServerTest {
    /**
     * Kept so that tests can read the intents that the launcher started.
     */
    private ActivityController<MainActivity> launcher;

    /** The launcher's circle page, shown by its tab. */
    public static RegionCircleMainFragment circleOf(MainActivity launcher) {
        // Finds the tab by its text, not by its position; if no button reads 圈子, nothing is
        // clicked and the search below ends in "no circle page". This method is public static so
        // that MainActivityTest reuses it.
        RadioGroup tabs = launcher.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((RadioButton) tabs.getChildAt(i)).getText().toString().equals("圈子")) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Searches only the activity's top-level fragments, so the click is expected to have
        // attached the circle page there.
        for (Fragment fragment : launcher.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RegionCircleMainFragment) {
                return (RegionCircleMainFragment) fragment;
            }
        }
        throw new AssertionError("no circle page");
    }

    /** Starts the launcher and returns its circle page once the page's lists have loaded. */
    private RegionCircleMainFragment openCircle(Intent intent) throws InterruptedException {
        launcher = Robolectric.buildActivity(MainActivity.class, intent).setup();
        RegionCircleMainFragment circle = circleOf(launcher.get());
        // The adapter is set only after the page's lists arrive from the server, so its presence
        // means the page has loaded.
        await(() -> circle.viewPager.getAdapter() != null);
        return circle;
    }

    private List<Class<?>> pageClasses(RegionCircleMainFragment circle) {
        List<Class<?>> classes = new ArrayList<>();
        // fragments holds plain Objects; collecting their runtime classes lets tests compare page
        // kinds without casting.
        for (Object fragment : circle.fragments) {
            classes.add(fragment.getClass());
        }
        return classes;
    }

    /** Taps the option of that name in the open choice dialog. */
    private void choose(String name) {
        // Only rows currently laid out in the RecyclerView are searched, so the option has to be
        // among the visible children.
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.option_list);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView label = options.getChildAt(i).findViewById(com.selveno.bdviews.R.id.option_name);
            if (label.getText().toString().equals(name)) {
                options.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    private List<String> optionNames() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(com.selveno.bdviews.R.id.option_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            // Reads the option names in display order, which the asserts compare as ordered lists.
            names.add(((TextView) options.getChildAt(i).findViewById(com.selveno.bdviews.R.id.option_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsThePagesOfItsStyleThenTheFollowTabAndOnePagePerServerTab() throws Exception {
        // Only style-3 pages are expected to appear: the style-2 page and the type-99 page are
        // dropped. Three stored tabs and one page therefore give five titles: the page, 关注, then
        // each tab name.
        server.add("page", "style", 3, "type", 1, "title", "要闻", "config", "{\"ids\":1}");
        server.add("page", "style", 3, "type", 99, "title", "未知类型", "config", "{}");
        server.add("page", "style", 2, "type", 1, "title", "别的样式", "config", "{\"ids\":1}");
        server.add("tab", "type", 0, "name", "视频");
        server.add("tab", "type", 4, "name", "直播");
        server.add("tab", "type", 7, "name", "其他");
        RegionCircleMainFragment circle = openCircle(new Intent());

        assertEquals(List.of("要闻", "关注", "视频", "直播", "其他"), circle.titles);
        // Each server tab, whatever its type, becomes a BlankFragment page after the follow page.
        assertEquals(List.of(ArticleFragment.class, RegionFollowFragment.class, BlankFragment.class, BlankFragment.class,
                BlankFragment.class), pageClasses(circle));
        // Position 1 starts selected, in 18sp bold; the others are 16sp.
        assertEquals(1, circle.viewPager.getCurrentItem());
        // Tabs are read back as TextViews so that their font and size can be checked.
        TextView selected = (TextView) circle.tabLayout.getTabAt(1);
        assertEquals(Typeface.DEFAULT_BOLD, selected.getTypeface());
        // Compares the text sizes as a ratio so that screen density cancels out: 18 / 16 = 1.125.
        assertEquals(18f / 16f, selected.getTextSize() / ((TextView) circle.tabLayout.getTabAt(2)).getTextSize(), 0.001);

        circle.searchButton.performClick();
        assertEquals(CircleSearchActivity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFollowTabShowsThePostsOfTheUsersFollowedOnceLoggedIn() throws Exception {
        String bob = server.add("user", "name", "bob", "password", "pw", "photo", "");
        String cat = server.add("user", "name", "cat", "password", "pw", "photo", "");
        String lake = server.add("circle", "name", "湖边");
        // Both themes are in the same circle with type 1, but only bob will be followed, so only
        // bob's theme may show.
        server.add("theme", "circleId", lake, "userId", bob, "type", 1, "name", "湖边散步");
        server.add("theme", "circleId", lake, "userId", cat, "type", 1, "name", "古镇小吃");
        signIn("ann");
        FollowParam param = new FollowParam();
        param.setUserId(bob);
        // Follows bob through the app's own Retrofit client while signed in as ann; blockingFirst
        // waits for the server's answer, so the follow is stored before the page opens.
        ApiClient.getInstance(context).getRetrofit().create(FollowApi.class).follow(param).blockingFirst();

        RegionCircleMainFragment circle = openCircle(new Intent());
        // With no style-3 pages stored, the follow page is the first entry of fragments.
        RecyclerView posts = ((Fragment) circle.fragments.get(0)).requireView().findViewById(R.id.follow_list);
        await(() -> posts.getAdapter().getItemCount() == 1);
        assertEquals("湖边散步", ((CircleTheme) ((GongLueAdapter) posts.getAdapter()).getItems().get(0)).getName());
        // Waits for the row to be laid out as well, since a click needs a child view.
        await(() -> posts.getChildCount() == 1);
        posts.getChildAt(0).performClick();
        assertEquals(CircleArtDetailsActivity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedConnectionShowsTheErrorViewWhoseRetryLoadsThePage() throws Exception {
        server.add("tab", "type", 0, "name", "视频");
        // Saves the real host and points AppConfig at port 1 on localhost, where the connection is
        // expected to fail; the host is restored before the retry.
        String host = AppConfig.getInstance().getHost();
        AppConfig.getInstance().setHost("localhost:1");
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        RegionCircleMainFragment circle = circleOf(launcher.get());
        // On failure the container is expected to gain a NetErrView as its second child while the
        // pager stays without an adapter.
        await(() -> circle.contentContainer.getChildCount() == 2);
        NetErrView error = (NetErrView) circle.contentContainer.getChildAt(1);
        assertNull(circle.viewPager.getAdapter());

        AppConfig.getInstance().setHost(host);
        ((TextView) error.getChildAt(1)).performClick();
        await(() -> circle.viewPager.getAdapter() != null);
        assertEquals(1, circle.contentContainer.getChildCount());
        // No pages are stored, so the titles are the follow tab and the one server tab.
        assertEquals(List.of("关注", "视频"), circle.titles);
    }

    @Test
    public void publishOnAVideoTabAsksForALoginThenOffersAlbumOrShooting() throws Exception {
        server.add("tab", "type", 0, "name", "视频");
        server.add("tab", "type", 4, "name", "直播");
        server.add("page", "style", 3, "type", 1, "title", "要闻", "config", "{\"ids\":1}");
        // Started for the live tab, after the page entry and the follow tab.
        RegionCircleMainFragment circle = openCircle(new Intent().putExtra("tabType", 4));
        // tabType 4 picks the tab of that type: 0 要闻, 1 关注, 2 视频, 3 直播, so position 3.
        assertEquals(3, circle.viewPager.getCurrentItem());

        // The launcher asked to publish shows the video tab; a guest is sent to the login first.
        launcher.newIntent(new Intent().putExtra("publish", true));
        // A publish request moves to the video tab of type 0 at position 2 and, since nobody is
        // signed in, starts LoginActivity.
        assertEquals(2, circle.viewPager.getCurrentItem());
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());

        signIn("ann");
        circle.publishButton.performClick();
        // The dialog is shown only after the click is processed on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("相册", "拍摄"), optionNames());
        choose("拍摄");
        Intent send = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals("com.renmeno.bdwenlv.activity.SendActivity", send.getComponent().getClassName());
        // Choosing 拍摄 starts SendActivity with startType 2.
        assertEquals(2, send.getIntExtra("startType", 0));

        // A live tab offers nothing to a user who is no anchor.
        circle.selectTabByType(4);
        circle.publishButton.performClick();
        assertEquals("对不起，您没有直播权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnchorStartsALiveOrSavesAPreviewFromTheLiveTab() throws Exception {
        server.add("tab", "type", 4, "name", "直播");
        // This object is stored on the user record under "anchor"; with it, the live tab offers 直播
        // and 预告.
        JsonObject anchor = new JsonParser().parse("{\"id\":\"a1\",\"anchor\":true,\"type\":2}").getAsJsonObject();
        signIn("ann", "anchor", anchor);
        RegionCircleMainFragment circle = openCircle(new Intent());

        circle.publishButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("直播", "预告"), optionNames());
        choose("直播");
        Intent live = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(ModuleActivity.class.getName(), live.getComponent().getClassName());

        circle.publishButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        choose("预告");
        // Choosing 预告 opens a second dialog, the preview form, which is now the latest dialog
        // rather than the option list.
        Dialog window = ShadowDialog.getLatestDialog();
        ((EditText) window.findViewById(R.id.preview_title)).setText("周末夜游");
        ((EditText) window.findViewById(R.id.preview_time)).setText("2030-05-01 20:00");
        window.findViewById(R.id.preview_save).performClick();
        // Saving goes to the server, so the test waits for the 预告已保存 toast and then expects the
        // form to be closed.
        await(() -> "预告已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!window.isShowing());
    }

    @Test
    public void openingAShopPutsTheShopPageInPlaceOfTheOpenShopPage() throws Exception {
        server.add("tab", "type", 3, "name", "店铺");
        signIn("ann");
        RegionCircleMainFragment circle = openCircle(new Intent());
        // The only server tab has type 3, so entry 1 is the shop tab after the follow page at 0; a
        // user without a shop gets NoShopFragment there.
        NoShopFragment noShop = (NoShopFragment) circle.fragments.get(1);
        noShop.requireView().findViewById(R.id.open_shop).performClick();
        // Opening a shop replaces entry 1 in fragments with a LinkFragment, so the test polls
        // until the type changes.
        await(() -> circle.fragments.get(1) instanceof LinkFragment);

        LinkFragment shop = (LinkFragment) circle.fragments.get(1);
        String link = new JsonParser().parse(shop.getArguments().getString("config")).getAsJsonObject().get("link").getAsString();
        // The link must be https to any host ending in /shop/ and a number; passing the link as
        // the message shows it if the match fails.
        assertTrue(link, link.matches("https://.*/shop/\\d+"));
        // Idling lets the new fragment create its view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(shop.getView());
        // The same link is expected to be stored by ShopConfigureHelper for later use.
        assertEquals(link, j5.ShopConfigureHelper.getShopLink(context));
    }
}

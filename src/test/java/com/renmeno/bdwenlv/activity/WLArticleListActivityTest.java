/*
 * Tests WLArticleListActivity against the test server. Each test seeds users, regions, circles and
 * articles, opens the screen with a type extra and waits for the tab fragments' lists to fill.
 * Tabs are reached through the activity's fragments list and each page's article_list and
 * article_refresh views. The tests cover the tab chosen by type and the header it sets, search by
 * text and region across every page, pull to refresh and load more, and which screen each item
 * starts. They also cover the publish button's login gate and options, and counts updated by
 * EventBus events.
 */
package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.ArticleAdapter;
import com.renmeno.bdwenlv.adapter.ShortVideoAdapter;
import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.views.WLSearchView;
import com.selveno.bdviews.refresh.CustomSmartRefreshLayout;

import net.taldelia.app.ServerTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import event.ApproveEvent;
import event.CommentEvent;
import login.LoginActivity;
import screen.StateHelper;

/**
 * WLArticleListActivity's jobs from its start, with the server stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class WLArticleListActivityTest extends ServerTest {
    /** The package of the screens that open from the lists (not all of them in the build yet). */
    private static final String SCREENS = "com.renmeno.bdwenlv.activity.";

    /**
     * The type extra picks the starting tab, as the tests below show: 0 opens tab 0, 1 tab 1, 2
     * tab 3 and 3 tab 2.
     */
    private WLArticleListActivity open(int type) {
        return Robolectric.buildActivity(WLArticleListActivity.class,
                new Intent(context, WLArticleListActivity.class).putExtra("type", type)).setup().get();
    }

    /**
     * Fragments are kept as plain objects, so they are cast here. requireView throws if the tab's
     * view has not been created yet.
     */
    private static View page(WLArticleListActivity activity, int tab) {
        return ((Fragment) activity.fragments.get(tab)).requireView();
    }

    private static RecyclerView list(WLArticleListActivity activity, int tab) {
        return page(activity, tab).findViewById(R.id.article_list);
    }

    /** The texts of the view with that id in each row shown. */
    private static List<String> texts(RecyclerView list, int id) {
        // Only rows currently attached to the RecyclerView are read, not every adapter item, so a
        // long list gives just its laid-out part.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The row of that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Idling the main looper after scrolling lets the layout pass run. Without it, the holder
        // for a row that was off screen is still missing and findViewHolderForAdapterPosition
        // returns null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drawn over the view from one height to another, then lifted. */
    private static void drag(View view, int fromY, int toY) {
        // Events go in 10 px steps, 10 ms apart, at x = 100. From 250 to -100 that is a down, 35
        // moves ending at -100, and an up. The distance between the two heights must be a multiple
        // of 10 for the loop to stop on toY.
        long time = SystemClock.uptimeMillis();
        int step = fromY < toY ? 10 : -10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int y = fromY + step; y != toY + step; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private Intent nextStarted() {
        // Activities started from any screen are recorded on the application context's shadow, and
        // each call removes the next pending intent.
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void startsOnTheTabOfItsTypeAndTheHeaderFollowsTheSelectedTab() throws Exception {
        // One article in the heritage channel and one in news. Type 2 opens tab 3, labelled 民俗非遗
        // in bold with its header image, and that list holds only 剪纸.
        server.add("article", "title", "剪纸", "channelId", 2);
        server.add("article", "title", "早报", "channelId", 0);
        WLArticleListActivity activity = open(2);
        TextView heritage = activity.tabLayout.getTabAt(3).view.findViewById(R.id.list_name);
        assertEquals(3, activity.tabLayout.getSelectedTabPosition());
        assertEquals("民俗非遗", heritage.getText().toString());
        assertSame(Typeface.DEFAULT_BOLD, heritage.getTypeface());
        assertEquals(R.mipmap.wl_art_head_feiyi, shadowOf(activity.titlePic.getDrawable()).getCreatedFromResId());
        await(() -> texts(list(activity, 3), R.id.fy_title).equals(List.of("剪纸")));

        // Selecting tab 0 swaps the header to the news image and returns the heritage label to the
        // default typeface.
        activity.tabLayout.getTabAt(0).select();
        assertEquals(R.mipmap.wl_art_head_zixun, shadowOf(activity.titlePic.getDrawable()).getCreatedFromResId());
        assertSame(Typeface.DEFAULT, heritage.getTypeface());
        await(() -> texts(list(activity, 0), R.id.title).equals(List.of("早报")));

        // Turned upright again, the news rows are laid out across the screen's width.
        Fragment news = (Fragment) activity.fragments.get(0);
        news.onConfigurationChanged(news.getResources().getConfiguration());
        assertEquals(StateHelper.getScreenWidth(activity), ((ArticleAdapter) list(activity, 0).getAdapter()).screenWidth);
    }

    @Test
    public void searchRequeriesEveryPageWithTheTextAndTheRegion() throws Exception {
        // The region id is parsed from the id the server returns so articles can be tagged with
        // it. 城西 is only a second choice; no article carries it.
        int east = Integer.parseInt(server.add("region", "name", "城东"));
        server.add("region", "name", "城西");
        server.add("article", "title", "城东早报", "channelId", 0, "cityId", east);
        server.add("article", "title", "城东晚报", "channelId", 0, "cityId", east);
        server.add("article", "title", "城西早报", "channelId", 0);
        server.add("article", "title", "城东早报视频", "channelId", 1, "cityId", east);
        server.add("article", "title", "早报视频", "channelId", 1);
        WLArticleListActivity activity = open(0);
        RecyclerView news = list(activity, 0);
        RecyclerView videos = list(activity, 1);
        // Before any search, every article of each channel shows: 3 news and 2 videos.
        await(() -> news.getAdapter().getItemCount() == 3 && videos.getAdapter().getItemCount() == 2);

        WLSearchView search = activity.searchView;
        await(() -> search.adapter.getItemCount() == 3);
        // The region selector opens a list with three entries for the two regions. Entry 1 picks
        // 城东, names it on the selector and hides the region container.
        search.searchSelector.performClick();
        await(() -> search.regionList.getChildCount() == 3);
        search.regionList.getChildAt(1).performClick();
        assertEquals("城东", search.selectorText.getText().toString());
        assertEquals(View.GONE, search.regionContainer.getVisibility());
        // 早报 together with 城东 keeps only articles that match both: 城东晚报 fails the text, and 城西早报
        // and 早报视频 fail the region.
        search.searchText.setText("早报");
        search.searchButton.performClick();
        await(() -> texts(news, R.id.title).equals(List.of("城东早报"))
                && texts(videos, R.id.title).equals(List.of("城东早报视频")));
        // Every tab's fragment arguments carry the search text and the region id, not just the
        // visible tab's.
        for (Object fragment : activity.fragments) {
            assertEquals("早报", ((Fragment) fragment).requireArguments().getString("searchText"));
            assertEquals(east, ((Fragment) fragment).requireArguments().getInt("cityId"));
        }

        // A text that nothing matches empties the news list and shows the no_data view.
        search.searchText.setText("没有");
        search.searchButton.performClick();
        await(() -> news.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void pullToRefreshReplacesTheListAndLoadMoreAppendsTheNextPage() throws Exception {
        // Twelve news articles with ten per page, newest first, so page 1 runs from 资讯12 down to
        // 资讯3.
        for (int i = 1; i <= 12; i++) {
            server.add("article", "title", "资讯" + i, "channelId", 0);
        }
        WLArticleListActivity activity = open(0);
        RecyclerView news = list(activity, 0);
        CustomSmartRefreshLayout refresh = page(activity, 0).findViewById(R.id.article_refresh);
        await(() -> news.getAdapter().getItemCount() == 10);
        assertEquals("资讯12", texts(news, R.id.title).get(0));
        // Pulled up at the end of the list: the next page is appended.
        row(news, 9);
        drag(refresh, 250, -100);
        await(() -> news.getAdapter().getItemCount() == 12);
        // The appended second page holds 资讯2 and 资讯1, so 资讯1 is row 11.
        assertEquals("资讯1", ((TextView) row(news, 11).findViewById(R.id.title)).getText());

        // Pulled down at its top: page 1 again, in place of the list.
        server.add("article", "title", "资讯13", "channelId", 0);
        // Two seconds of main-looper time run whatever the screen scheduled in that span before
        // the next gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(news, 0);
        // Dragging down 350 px from the top replaces the list with page 1 again: still 10 rows,
        // now headed by 资讯13.
        drag(refresh, 0, 350);
        await(() -> news.getAdapter().getItemCount() == 10 && texts(news, R.id.title).get(0).equals("资讯13"));
    }

    @Test
    public void anItemOpensItsScreen() throws Exception {
        // The news tab gets a text article and a type 2 video, and the newer video is row 0. The
        // videos tab gets one clip, and a type 1 theme in a circle feeds tab 2.
        String text = server.add("article", "title", "图文", "channelId", 0);
        String video = server.add("article", "title", "视频", "channelId", 0, "type", 2);
        String clip = server.add("article", "title", "短片", "channelId", 1);
        String user = server.add("user", "name", "ann");
        String circle = server.add("circle", "name", "城东");
        String theme = server.add("theme", "circleId", circle, "userId", user, "name", "游记", "type", 1);
        WLArticleListActivity activity = open(0);
        RecyclerView news = list(activity, 0);
        await(() -> news.getAdapter().getItemCount() == 2);
        // A type 2 news row opens VideoDetailActivity and a plain one opens ArticleActivity, each
        // with the article under data.
        row(news, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(SCREENS + "VideoDetailActivity", intent.getComponent().getClassName());
        assertEquals(video, intent.<Article>getParcelableExtra("data").getId());
        row(news, 1).performClick();
        intent = nextStarted();
        assertEquals(SCREENS + "ArticleActivity", intent.getComponent().getClassName());
        assertEquals(text, intent.<Article>getParcelableExtra("data").getId());

        RecyclerView videos = list(activity, 1);
        await(() -> videos.getChildCount() == 1);
        // A clip opens ShortVideoPlayerActivity with the list under data, type 1 and position 0.
        videos.getChildAt(0).performClick();
        intent = nextStarted();
        assertEquals(SCREENS + "ShortVideoPlayerActivity", intent.getComponent().getClassName());
        assertEquals(clip, intent.<Article>getParcelableArrayListExtra("data").get(0).getId());
        assertEquals(1, intent.getIntExtra("type", -1));
        assertEquals(0, intent.getIntExtra("position", -1));

        activity.tabLayout.getTabAt(2).select();
        RecyclerView guides = list(activity, 2);
        await(() -> texts(guides, R.id.wl_title).equals(List.of("游记")));
        // A guide row opens CircleArtDetailsActivity with its CircleTheme under theme.
        guides.getChildAt(0).performClick();
        intent = nextStarted();
        assertEquals(SCREENS + "CircleArtDetailsActivity", intent.getComponent().getClassName());
        assertEquals(theme, intent.<CircleTheme>getParcelableExtra("theme").getId());
    }

    @Test
    public void publishSendsToLoginThenOffersTheStartTypes() throws Exception {
        // Type 3 starts on tab 2, whose page holds the publish button.
        WLArticleListActivity activity = open(3);
        assertEquals(2, activity.tabLayout.getSelectedTabPosition());
        View publish = page(activity, 2).findViewById(R.id.pub_btn);
        // Logged out, publish shows the login toast, starts LoginActivity and opens no dialog.
        publish.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(null, ShadowDialog.getLatestDialog());

        signIn("ann");
        // Each dialog option pairs with the startType it sends to SendActivity: btnPickBySelect 6,
        // btnPickByTake 3, btnWriteLongWord 0.
        int[] options = {R.id.btnPickBySelect, R.id.btnPickByTake, R.id.btnWriteLongWord};
        int[] startTypes = {6, 3, 0};
        // Publish is pressed again for each option because picking one closes the dialog.
        for (int i = 0; i < options.length; i++) {
            publish.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(options[i]).performClick();
            assertFalse(dialog.isShowing());
            Intent intent = nextStarted();
            assertEquals(SCREENS + "SendActivity", intent.getComponent().getClassName());
            assertEquals(startTypes[i], intent.getIntExtra("startType", -1));
        }
    }

    @Test
    public void approveAndCommentEventsUpdateTheVideoCounts() throws Exception {
        // One clip in channel 1, so type 1 opens the videos tab with a ShortVideoAdapter holding
        // it.
        String id = server.add("article", "title", "短片", "channelId", 1);
        WLArticleListActivity activity = open(1);
        ShortVideoAdapter adapter = (ShortVideoAdapter) list(activity, 1).getAdapter();
        await(() -> adapter.getItemCount() == 1);
        Article article = (Article) adapter.getArticles().get(0);
        // The counts are checked straight after post with no looper idle, so the list updates the
        // matching Article inside the post call. An ApproveEvent with true adds one approval and
        // sets approved, false takes both back, and a CommentEvent adds one comment.
        EventBus.getDefault().post(new ApproveEvent(id, true));
        assertEquals(1, article.getApproveNum());
        assertTrue(article.isApproved());
        EventBus.getDefault().post(new ApproveEvent(id, false));
        assertEquals(0, article.getApproveNum());
        assertFalse(article.isApproved());
        EventBus.getDefault().post(new CommentEvent(id));
        assertEquals(1, article.getCommentNum());
    }
}

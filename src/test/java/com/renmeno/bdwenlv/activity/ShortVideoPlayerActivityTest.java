/*
 * Drives ShortVideoPlayerActivity end to end against the test server. Articles are seeded and a
 * first result list is fetched through the app's own ArticleApi. The screen is launched from a
 * bare caller activity, and the intent it started is replayed into a Robolectric build of the
 * screen. The tests then wait on the pager's adapter, the screen's loading flag and the
 * PlayerManager entry kept under the screen's instanceTag. They cover paging as the last item
 * comes into view, approving and its EventBus events, commenting through the sheet's input dialog,
 * sharing, the mobile-data prompt and the login gate on comments.
 */
package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.views.CommentView;
import com.renmeno.bdwenlv.views.RightView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.circle.ArticleApi;
import b3.ApiClient;
import event.ApproveEvent;
import login.LoginActivity;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoPlayerActivityTest extends VideoScreenTest {
    /** Takes the approve events that RightView posts. */
    public static class Approvals {
        /**
         * Approval states in the order the events arrived, so a click on followed by a click off
         * reads as [true, false].
         */
        final List<Boolean> seen = new ArrayList<>();

        @Subscribe
        public void on(ApproveEvent event) {
            seen.add(event.isApproved());
        }
    }

    /**
     * Fetches the result list the same way the app does, blocking on the Retrofit observable. The
     * records are copied into an ArrayList because startWithArticles takes one.
     */
    private ArrayList<Article> firstPage() {
        return new ArrayList<>(ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class)
                .getFilteredList(2, null, null, 1, 2, 1).blockingFirst().getData().getRecords());
    }

    /**
     * A bare activity that serves only as the launcher: the static start methods start the screen
     * from it, and its shadow keeps that intent for started(). JUnit builds a new test instance
     * per test, so each test gets its own caller.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds the screen from the intent the caller last started, so the extras set by the start
     * method reach onCreate. getNextStartedActivity removes the intent it returns, so call this
     * once per start.
     */
    private ShortVideoPlayerActivity started() {
        return Robolectric.buildActivity(ShortVideoPlayerActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView at child 0. The holder exists only for a
     * page that is laid out; otherwise findViewHolderForAdapterPosition returns null and this
     * throws.
     */
    private RightView rightView(ViewPager2 pager, int position) {
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.right_view);
    }

    @Test
    public void playsPagesInMoreAndApprovesCommentsAndShares() throws Exception {
        // Five articles arrive two at a time, as pages of 2, 2 and 1. Titles come back newest
        // first, which is why 短视频1 ends up at index 4.
        for (int i = 1; i <= 5; i++) {
            server.add("article", "title", "短视频" + i, "channelId", 2, "url", video("s" + i), "covers", "c" + i + ".png");
        }
        signIn("bob");
        wifi();
        // Registered on the global default bus, so it is unregistered before the comment part of
        // the test, or it would stay subscribed into later tests.
        Approvals approvals = new Approvals();
        EventBus.getDefault().register(approvals);
        // Opened on the last of the two articles shown: the next page is asked for once.
        ShortVideoPlayerActivity.startWithArticles(caller, firstPage(), 2, -1, 2, 2, "", 1);
        ShortVideoPlayerActivity screen = started();
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        // Opening on the last shown item triggers one load: two more items arrive and the screen's
        // page reads 3.
        await(() -> pager.getAdapter().getItemCount() == 4 && !screen.loading);
        assertEquals(3, screen.page);
        await(() -> PlayerManager.get(screen.instanceTag).isPlaying());
        // Jumping to index 3, now the last item, asks for the next page, which holds only the
        // fifth article.
        pager.setCurrentItem(3, false);
        await(() -> pager.getAdapter().getItemCount() == 5);
        assertEquals("短视频1", screen.adapter.getArticle(4).getTitle());
        // Playback starts again on the newly selected page under the same instanceTag.
        await(() -> PlayerManager.get(screen.instanceTag).isPlaying());

        RightView right = rightView(pager, 3);
        TextView approve = right.findViewById(R.id.approve);
        // The counter starts at 0. Each click toggles the approval on the server and the counter,
        // and each toggle posts one ApproveEvent.
        await(() -> "0".equals(approve.getText().toString()));
        approve.performClick();
        await(() -> "1".equals(approve.getText().toString()));
        approve.performClick();
        await(() -> "0".equals(approve.getText().toString()));
        assertEquals(List.of(true, false), approvals.seen);
        EventBus.getDefault().unregister(approvals);

        // A comment posted in the sheet reaches the server and the counter.
        right.findViewById(R.id.comment).performClick();
        // The sheet belongs to the RightView and is shown by the comment click. The text input is
        // a dialog from the bdviews library, so it is reached through Robolectric's latest dialog.
        CommentView sheet = right.commentView;
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.remark_text).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.input_text)).setText("好看");
        ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.input_send).performClick();
        // One posted comment shows in three places: the sheet's list, the success toast and the
        // RightView's counter.
        await(() -> sheet.adapter.getItemCount() == 1);
        assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) right.findViewById(R.id.comment)).getText().toString());

        // Opening the share menu from more_btn pauses the player first.
        screen.findViewById(R.id.more_btn).performClick();
        assertFalse(PlayerManager.get(screen.instanceTag).isPlaying());
        // Copying puts a link to the current article, index 3, on the clipboard.
        share("复制");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .endsWith("/pages/article/detail?id=" + screen.adapter.getArticle(3).getId()));
    }

    @Test
    public void aNewsListPagesOnAndARecreatedScreenGoesOnFromThePagesItLoaded() throws Exception {
        // Seven news articles arrive two at a time. Opening with two loads two more (4), and
        // reaching index 3 loads two more (6), which leaves the seventh for after the recreate.
        for (int i = 1; i <= 7; i++) {
            server.add("article", "title", "资讯" + i, "channelId", 0, "url", video("n" + i));
        }
        // No sign-in here. Wi-Fi is set so the panel plays without asking first.
        wifi();
        ShortVideoPlayerActivity.startWithArticles(caller, new ArrayList<>(ApiClient.getInstance(context).getRetrofit()
                .create(ArticleApi.class).getFilteredList(0, null, null, 1, 2, 1).blockingFirst().getData().getRecords()), 0, -1, 2, 2, "", 0);
        ActivityController<ShortVideoPlayerActivity> controller = Robolectric.buildActivity(ShortVideoPlayerActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        // Opened, it asks for the next page; on the last page shown, for the one after it.
        await(() -> controller.get().adapter.getItemCount() == 4 && !controller.get().loading);
        ((ViewPager2) controller.get().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        await(() -> controller.get().adapter.getItemCount() == 6 && !controller.get().loading);

        // Recreated, it shows the pages it loaded and asks for the page after them.
        controller.recreate();
        // After recreate the controller hands back the new instance, so the reference from before
        // must not be reused.
        ShortVideoPlayerActivity screen = controller.get();
        await(() -> !screen.loading);
        // The six items loaded before plus one more fetched give 7, with 资讯1 last, and the pager
        // stays on index 3.
        assertEquals(7, screen.adapter.getItemCount());
        assertEquals("资讯1", screen.adapter.getArticle(6).getTitle());
        assertEquals(3, ((ViewPager2) screen.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void oneArticleAsksForNoMore() throws Exception {
        // There is no wifi() call here, so the network stays on Robolectric's mobile-data default
        // and the control panel waits for confirmation before playing.
        server.add("article", "title", "单条", "channelId", 2, "url", video("one"));
        ShortVideoPlayerActivity.startWithArticle(caller, firstPage().get(0));
        ShortVideoPlayerActivity screen = started();
        // A single article must not trigger a page load: after a second of idle, nothing is
        // loading and the count is still 1.
        idle(1000);
        assertEquals(1, screen.adapter.getItemCount());
        assertFalse(screen.loading);
        // On mobile data the panel asks before playing.
        TextView confirm = screen.findViewById(R.id.tvConfirm);
        assertEquals("继续播放", confirm.getText().toString());
        confirm.performClick();
        await(() -> PlayerManager.get(screen.instanceTag).isPlaying());
    }

    /**
     * Opens the input dialog from the sheet, types the text and sends it, the same steps the first
     * test performs inline.
     */
    private static void comment(CommentView sheet, String text) {
        sheet.findViewById(R.id.remark_text).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.input_text)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.input_send).performClick();
    }

    @Test
    public void aCommentWrittenLoggedOutOpensTheLoginScreenAndIsNotSent() throws Exception {
        // Logged out, sending starts LoginActivity instead of posting. After signIn the same sheet
        // sends the same text and its list shows the comment, while no 请先登录 toast was ever shown.
        server.add("article", "title", "单条", "channelId", 2, "url", video("one"));
        ShortVideoPlayerActivity.startWithArticle(caller, firstPage().get(0));
        ShortVideoPlayerActivity screen = started();
        idle(1000);
        RightView right = rightView(screen.findViewById(R.id.view_pager), 0);
        right.findViewById(R.id.comment).performClick();
        comment(right.commentView, "好看");
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        signIn("bob");
        comment(right.commentView, "好看");
        await(() -> right.commentView.adapter.getItemCount() == 1);
        assertFalse(ShadowToast.showedToast("请先登录"));
    }
}

/*
 * Tests the post detail screen CircleArtDetailsActivity with its comment sheet and share menu,
 * SendActivity's login gate, RemarkActivity and ImageWatchActivity under Robolectric. Data is
 * added on the server and read back through the app's Retrofit APIs. seed gives every test an
 * author and a circle. open fetches a post through CircleApi and hands the CircleTheme to the
 * screen as the "theme" extra, as a caller would. Tests that need a logged-in user sign in before
 * opening a screen. The share config set by one test is cleared after each test.
 */
package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.CommentDialogFirstAdapter;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.entity.Comment;
import com.renmeno.bdwenlv.views.SimpleImageBanner;
import com.selveno.fileselector.activity.ImageSelectActivity;

import net.taldelia.app.ServerTest;

import org.junit.After;
import org.junit.Before;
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
import app.circle.CircleApi;
import b3.ApiClient;
import b3.AppConfig;
import login.LoginActivity;
import platform.PlatformManager;

/**
 * The post and comment screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PostScreensTest extends ServerTest {
    /**
     * Id of the user named bo, who writes the posts and comments of other users. server.add
     * returns the new record's id.
     */
    private String author;
    private String circle;

    @Before
    public void seed() {
        // bo's name is the one the post screen shows in tvName.
        author = server.add("user", "name", "bo", "password", "pw", "photo", "bo.png");
        circle = server.add("circle", "name", "古镇", "cityId", 20);
    }

    @After
    public void forgetWechatAppId() {
        // Clears the share config that the share test sets, so it does not reach later tests.
        PlatformManager.getInstance().setShareConfig("");
    }

    private String post(String userId) {
        // Two images, so tapping the second one in the image pager gives position 1.
        return server.add("theme", "circleId", circle, "userId", userId, "name", "古镇游记", "content", "石桥",
                "imgBean", List.of("a.png", "b.png"));
    }

    private CircleArtDetailsActivity open(String postId) {
        // Fetched the way the app gets a post, so the screen sees every field the server sends.
        CircleTheme theme = ApiClient.getInstance(context).getRetrofit().create(CircleApi.class)
                .getTheme(postId, "theme").blockingFirst().getData();
        return Robolectric.buildActivity(CircleArtDetailsActivity.class,
                new Intent(context, CircleArtDetailsActivity.class).putExtra("theme", theme)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the text into the input box that is showing and sends it. */
    private static void send(String text) {
        // Takes the latest dialog, so it must run right after the click that opens the input box.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.selveno.bdviews.R.id.input_text)).setText(text);
        input.findViewById(com.selveno.bdviews.R.id.input_send).performClick();
    }

    @Test
    public void postScreenShowsThePostLikesFollowsAndOpensItsImages() throws Exception {
        signIn("ann");
        CircleArtDetailsActivity screen = open(post(author));
        // One concatenated assertion covers name, title, content, a praise count of 0 and the
        // unfollowed label.
        assertEquals("bo 古镇游记 石桥 0 关注", text(screen, R.id.tvName) + " " + text(screen, R.id.tvTitle) + " "
                + text(screen, R.id.tvContent) + " " + text(screen, R.id.tvPraiseNum) + " " + text(screen, R.id.btFocus));
        // Delete stays hidden because the signed-in user ann is not the author.
        assertEquals(View.GONE, screen.findViewById(R.id.btDelete).getVisibility());

        screen.findViewById(R.id.btLikeLayout).performClick();
        // The like goes to the server, so the count is awaited rather than read at once.
        await(() -> text(screen, R.id.tvPraiseNum).equals("1"));
        assertTrue(screen.findViewById(R.id.imgLike).isSelected());
        screen.findViewById(R.id.btFocus).performClick();
        await(() -> text(screen, R.id.btFocus).equals("已关注"));

        ViewGroup pager = screen.findViewById(R.id.image_pager);
        // Child 1 of the image pager is the second image. The viewer must get the full list and
        // position 1.
        pager.getChildAt(1).performClick();
        Intent watch = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageWatchActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("[a.png, b.png] 1", watch.getStringArrayListExtra("list") + " " + watch.getIntExtra("position", -1));
        screen.findViewById(R.id.imgHead).performClick();
        // Tapping the avatar opens the author's details page with the author's id as the "details"
        // extra.
        assertEquals(author, shadowOf(screen).getNextStartedActivity().getStringExtra("details"));
    }

    @Test
    public void commentSheetPagesRepliesAndPostsCommentsAndReplies() throws Exception {
        String postId = post(author);
        // One top-level comment with seven replies under it, to show that replies load in pages.
        String first = server.add("comment", "themeId", postId, "userId", author, "content", "好地方");
        for (int i = 1; i <= 7; i++) {
            server.add("comment", "themeId", postId, "userId", author, "content", "回复" + i, "parentId", first);
        }
        signIn("ann");
        CircleArtDetailsActivity screen = open(postId);
        screen.findViewById(R.id.btComment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.dialog_bottomsheet_rv_lists);
        CommentDialogFirstAdapter adapter = (CommentDialogFirstAdapter) list.getAdapter();
        await(() -> adapter.getItemCount() == 1);
        // Lets the RecyclerView lay out its rows so that getChildAt finds the first one.
        shadowOf(Looper.getMainLooper()).idle();
        View more = list.getChildAt(0).findViewById(R.id.children_more);
        // The first load brings 5 of the 7 replies and shows the more control.
        assertEquals(5 + " " + View.VISIBLE, adapter.items.get(0).getChildren().size() + " " + more.getVisibility());
        // Tapping more fetches the rest. Replies keep the order they were added, so index 5 is
        // "回复6", and the control hides once all 7 are shown.
        more.performClick();
        await(() -> adapter.items.get(0).getChildren().size() == 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("回复6 " + View.GONE, adapter.items.get(0).getChildren().get(5).getContent() + " "
                + list.getChildAt(0).findViewById(R.id.children_more).getVisibility());

        // rl_comment opens the input for a new top-level comment, which becomes item 1.
        sheet.findViewById(R.id.rl_comment).performClick();
        send("也想去");
        await(() -> adapter.getItemCount() == 2);
        // Scrolls so that the new row has a view holder before it is clicked.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a comment row opens an input for a reply to that comment.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        send("同去");
        await(() -> adapter.items.get(1).getChildren().size() == 1);
        // The reply is stored under comment 1 with the signed-in user's name.
        assertEquals("同去 ann", adapter.items.get(1).getChildren().get(0).getContent() + " " + adapter.items.get(1).getChildren().get(0).getUserName());
    }

    @Test
    public void theAuthorDeletesTheirPost() throws Exception {
        // The post is written by the signed-in user, which shows delete and hides follow.
        String postId = post(signIn("ann"));
        CircleArtDetailsActivity screen = open(postId);
        assertEquals(View.GONE, screen.findViewById(R.id.btFocus).getVisibility());
        screen.findViewById(R.id.btDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.alert_positive).performClick();
        await(screen::isFinishing);
        // The screen closes with result 1, and the server then answers 404 for the deleted post.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(404, ApiClient.getInstance(context).getRetrofit().create(CircleApi.class)
                .getTheme(postId, "theme").blockingFirst().getCode());
    }

    @Test
    public void shareMenuSharesToWechatCopiesTheLinkAndReportsThePost() throws Exception {
        String postId = post(author);
        signIn("ann");
        // Set before the screen opens; with it the share menu has 4 entries.
        PlatformManager.getInstance().setShareConfig("wx-test");
        CircleArtDetailsActivity screen = open(postId);
        screen.findViewById(R.id.btShare).performClick();
        // The popup is on the application context, and it is looked up again after every btShare
        // click by taking the latest popup.
        RecyclerView items = shadowOf(context).getLatestPopupWindow().getContentView().findViewById(com.selveno.bdbase.R.id.share_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, items.getAdapter().getItemCount());
        // Entry 1 starts a chooser. The shared text inside the chooser's EXTRA_INTENT must end
        // with this post's link.
        items.getChildAt(1).performClick();
        Intent sheet = shadowOf(screen).getNextStartedActivity();
        assertEquals("分享给微信好友", sheet.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(sheet.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + postId + "&divcol=theme"));

        screen.findViewById(R.id.btShare).performClick();
        items = shadowOf(context).getLatestPopupWindow().getContentView().findViewById(com.selveno.bdbase.R.id.share_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 2 copies the full link, built from AppConfig's host and the post id, and closes
        // the menu.
        items.getChildAt(2).performClick();
        assertEquals("https://" + AppConfig.getInstance().getHost() + "/NRpaisss/cwplwfx_yhf.html?id=" + postId + "&divcol=theme",
                context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(shadowOf(context).getLatestPopupWindow().isShowing());

        screen.findViewById(R.id.btShare).performClick();
        items = shadowOf(context).getLatestPopupWindow().getContentView().findViewById(com.selveno.bdbase.R.id.share_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 3 opens the report dialog. Picking the first reason sends a report whose success
        // toast arrives asynchronously.
        items.getChildAt(3).performClick();
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(com.selveno.bdreport.R.id.report_reasons);
        reasons.getChildAt(0).performClick();
        await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedOutActionsOpenTheLoginScreen() {
        CircleArtDetailsActivity screen = open(post(author));
        // getNextStartedActivity takes the intent off the queue, so each pass checks the login
        // screen started by its own click.
        for (int id : new int[]{R.id.btLikeLayout, R.id.btFocus, R.id.btComment}) {
            screen.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void publishingLoggedOutGoesToLoginAndPicksOnceLoggedIn() throws Exception {
        // startType 6 is the album entry. While logged out, the screen starts login and keeps the
        // grid invisible.
        ActivityController<SendActivity> controller = Robolectric.buildActivity(SendActivity.class,
                new Intent(context, SendActivity.class).putExtra("startType", 6)).setup();
        SendActivity send = controller.get();
        assertEquals(LoginActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, send.findViewById(R.id.send_grid_view).getVisibility());
        signIn("ann");
        // Cycles the lifecycle after signing in, so the screen checks the login again on its way
        // back. It then shows the grid and starts the image picker for a result.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, send.findViewById(R.id.send_grid_view).getVisibility());
        assertEquals(ImageSelectActivity.class.getName(), shadowOf(send).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private RemarkActivity openRemark(String articleId) {
        return Robolectric.buildActivity(RemarkActivity.class, new Intent(context, RemarkActivity.class)
                .putExtra("artid", articleId).putExtra("title", "古镇游记")).setup().get();
    }

    @Test
    public void remarkIsPostedOnTheArticleAndTheCallerGets200() throws Exception {
        String article = server.add("article", "title", "古镇游记", "channelId", 1);
        signIn("ann");
        RemarkActivity remark = openRemark(article);
        // Sending empty text gives a toast and keeps the screen open.
        remark.findViewById(R.id.sub_btn).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());

        ((EditText) remark.findViewById(R.id.remark_text)).setText("石桥很美");
        remark.findViewById(R.id.sub_btn).performClick();
        await(remark::isFinishing);
        // On success the screen finishes with result 200, and the article's first comment page
        // holds the remark under ann's name.
        assertEquals(200, shadowOf(remark).getResultCode());
        List<Comment> comments = ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class)
                .getRecords(article, 1, 10).blockingFirst().getData().getRecords();
        assertEquals("石桥很美 ann", comments.get(0).getContent() + " " + comments.get(0).getUname());
    }

    @Test
    public void aRefusedRemarkIsShownAndConfirmingReturns200() throws Exception {
        // No sign-in here, and the article has no channelId. The server refuses the remark, and a
        // dialog shows the refusal.
        RemarkActivity remark = openRemark(server.add("article", "title", "古镇游记"));
        ((EditText) remark.findViewById(R.id.remark_text)).setText("石桥很美");
        remark.findViewById(R.id.sub_btn).performClick();
        // The refusal comes back asynchronously, so the test waits for the dialog to appear.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.alert_positive).performClick();
        assertTrue(remark.isFinishing());
        assertEquals(200, shadowOf(remark).getResultCode());
    }

    @Test
    public void imageViewerStartsAtTheTappedImageAndPages() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launch starts the viewer from the caller with the list and index 1. The viewer is then
        // built from that intent.
        ImageWatchActivity.launch(caller, new ArrayList<>(List.of("a.png", "b.png", "c.png")), 1);
        ImageWatchActivity watch = Robolectric.buildActivity(ImageWatchActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        SimpleImageBanner banner = watch.findViewById(R.id.image_view_pager);
        ViewPager pager = banner.findViewById(R.id.image_pager);
        LinearLayout dots = banner.findViewById(R.id.points);
        assertEquals(1, pager.getCurrentItem());
        // Only the dot of the current page is enabled.
        assertEquals("false true false", dots.getChildAt(0).isEnabled() + " " + dots.getChildAt(1).isEnabled() + " " + dots.getChildAt(2).isEnabled());
        pager.setCurrentItem(2);
        assertEquals("false false true", dots.getChildAt(0).isEnabled() + " " + dots.getChildAt(1).isEnabled() + " " + dots.getChildAt(2).isEnabled());
        watch.findViewById(R.id.back).performClick();
        assertTrue(watch.isFinishing());
    }

    @Test
    public void imageViewerDropsPagesOutOfReachAndTakesANewShorterList() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageWatchActivity.launch(caller, new ArrayList<>(List.of("a.png", "b.png", "c.png", "d.png", "e.png")), 4);
        ImageWatchActivity watch = Robolectric.buildActivity(ImageWatchActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        SimpleImageBanner banner = watch.findViewById(R.id.image_view_pager);
        ViewPager pager = banner.findViewById(R.id.image_pager);
        LinearLayout dots = banner.findViewById(R.id.points);
        // Five images: moving from 4 to 2 leaves pages 1, 2 and 3 in the pager, because ViewPager
        // keeps one page on each side by default.
        pager.setCurrentItem(2, false);
        assertEquals(3, pager.getChildCount());

        // Passing a new list of two resets the pager to page 0 and rebuilds the dots. With false
        // as the second argument, the new pages are not PhotoViews.
        banner.setImages(new ArrayList<>(List.of("x.png", "y.png")), false);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("true false", dots.getChildAt(0).isEnabled() + " " + dots.getChildAt(1).isEnabled());
        assertEquals(2, pager.getChildCount());
        assertFalse(pager.getChildAt(0) instanceof PhotoView || pager.getChildAt(1) instanceof PhotoView);
    }
}

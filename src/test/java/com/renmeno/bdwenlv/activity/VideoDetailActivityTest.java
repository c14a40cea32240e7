/*
 * Runs VideoDetailActivity, started from a caller activity, on an article fetched from the test
 * server. It checks the header texts, playback, comment paging in VideoPageScrollView, approving
 * both logged out and logged in, and the share menu's copy and report entries. It also checks full
 * screen and the result the back button returns. The player's state is read from PlayerManager
 * under the control panel's name.
 */
package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.views.VideoPageScrollView;
import com.selveno.bdplayer.view.VideoView;
import com.selveno.bdreport.views.ReportDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.circle.ArticleApi;
import b3.ApiClient;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest extends VideoScreenTest {
    @Test
    public void playsTheArticleWithPagedCommentsApprovesSharesAndGoesFullScreen() throws Exception {
        // Twelve comments by one user: the first page shows 10, and one onLoadMore call brings the
        // other 2. The day digit in createtime is i % 9 + 1, so i = 9 and i = 10 give days 1 and 2
        // again and the times repeat.
        String ann = server.add("user", "name", "ann");
        String id = server.add("article", "title", "古城夜景", "source", "文旅台", "channelId", 2, "url", video("night"),
                "covers", "a.png,b.png", "readedNum", 7);
        for (int i = 1; i <= 12; i++) {
            server.add("articleComment", "articleId", id, "userId", ann, "content", "评论" + i, "createtime", "2026-01-0" + (i % 9 + 1) + " 10:00:00");
        }
        // Fetched through the app's own API so the Article carries what the server stores, such as
        // readedNum 7, which the screen shows as 7播放量.
        Article article = ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class).getArticle(id).blockingFirst().getData();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDetailActivity.start(caller, article);
        VideoDetailActivity screen = Robolectric.buildActivity(VideoDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        VideoPageScrollView comments = screen.findViewById(R.id.scroll_view);
        await(() -> comments.adapter.getItemCount() == 10);
        assertEquals("古城夜景", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("7播放量", ((TextView) screen.findViewById(R.id.play_num)).getText().toString());
        VideoView player = screen.findViewById(R.id.player);
        await(() -> PlayerManager.get(player.getControlPanel().getName()).isPlaying());
        // Called directly with the scroll view's refresh layout instead of through a drag gesture.
        comments.onLoadMore(comments.refreshLayout);
        await(() -> comments.adapter.getItemCount() == 12);

        // Logged out, approving approves anonymously.
        ArticleApi api = ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class);
        ImageView approve = screen.findViewById(R.id.approve_btn);
        // Logged out, a click stores an anonymous approval: the server's count goes to 1 and the
        // icon switches to the selected mipmap.
        approve.performClick();
        await(() -> shadowOf(approve.getDrawable()).getCreatedFromResId() == R.mipmap.wl_content_btn_appreciate_sel);
        assertEquals(1, api.getArticle(id).blockingFirst().getData().getApproveNum());
        // Logged in, the approved button takes the approval back, then approves as the user.
        signIn("bob");
        approve.performClick();
        await(() -> shadowOf(approve.getDrawable()).getCreatedFromResId() == R.mipmap.wl_content_btn_appreciate_nor);
        approve.performClick();
        await(() -> api.getArticle(id).blockingFirst().getData().isApproved());

        screen.findViewById(R.id.share_btn).performClick();
        share("复制");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the article detail path and this article's id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/pages/article/detail?id=" + id));
        screen.findViewById(R.id.share_btn).performClick();
        share("举报");
        // The report entry opens a ReportDialog, which is dismissed before the full-screen checks.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Full screen turns the screen and back leaves it; the back button closes with the list position.
        player.getControlPanel().findViewById(com.selveno.bdplayer.R.id.panel_full_screen).performClick();
        assertEquals(VideoView.WindowType.FULLSCREEN, player.getWindowType());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        // In full screen the first back press only returns the player to NORMAL and leaves the
        // activity running.
        screen.onBackPressed();
        assertEquals(VideoView.WindowType.NORMAL, player.getWindowType());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(screen.isFinishing());
        // The result code is 200 and the position is -1. Reading with a default of 0 shows that
        // the extra was really set.
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals(-1, shadowOf(screen).getResultIntent().getIntExtra("position", 0));
    }
}

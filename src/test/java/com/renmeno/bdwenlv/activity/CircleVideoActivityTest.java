/*
 * Drives CircleVideoActivity, a vertical pager of circle video posts, under Robolectric with posts
 * added on the server and helpers inherited from VideoScreenTest. Each test fetches a first page
 * of themes through CircleApi and starts the screen with it and the paging extras. It then checks
 * that reaching the last loaded page fetches the next one, which player plays, and that seeking,
 * liking, following, commenting, sharing and deleting all work. Players are looked up in
 * PlayerManager by TAG plus the page position modulo 3, so three players serve all pages and
 * positions 0 and 3 share one.
 */
package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.views.PlayerControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.circle.CircleApi;
import b3.ApiClient;
import player.PlayerManager;
import t7.ThemeListParam;

@RunWith(RobolectricTestRunner.class)
public class CircleVideoActivityTest extends VideoScreenTest {
    /**
     * Prefix of the PlayerManager keys the activity's players use; a slot number 0 to 2 is
     * appended to it.
     */
    private static final String TAG = "CircleVideoActivity";

    /**
     * Fetches page 1 of the theme list with the given size straight from the API, blocking the
     * test thread, then copies the records into an ArrayList so they fit the Serializable overload
     * of putExtra.
     */
    private ArrayList<CircleTheme> firstPage(int size) {
        ThemeListParam param = new ThemeListParam();
        param.setPageNum(1);
        param.setPageSize(size);
        return new ArrayList<>(ApiClient.getInstance(context).getRetrofit().create(CircleApi.class)
                .listThemes(param).blockingFirst().getData().getRecords());
    }

    /**
     * Page 2 and size 2 agree with firstPage(2), so the next request continues the list. With five
     * posts the count goes 2, then 4, then 5. setup() runs the screen through create, start and
     * resume.
     */
    private ActivityController<CircleVideoActivity> open(ArrayList<CircleTheme> themes) {
        return Robolectric.buildActivity(CircleVideoActivity.class, new Intent(context, CircleVideoActivity.class)
                .putExtra("listType", 0).putExtra("data", themes).putExtra("page", 2).putExtra("size", 2)).setup();
    }

    /**
     * Maps a page position to its player slot, e.g. position 3 gives 3 % 3 = 0, the player that
     * also served position 0.
     */
    private PlayerControlView panel(int position) {
        return (PlayerControlView) PlayerManager.get(TAG + position % 3).getCurrentVideoView().getControlPanel();
    }

    @Test
    public void playsThePageInViewPagesInMoreAndActsOnThePost() throws Exception {
        String ann = server.add("user", "name", "ann");
        String circle = server.add("circle", "name", "古城");
        // Five posts fill pages of two as 2 + 2 + 1.
        for (int i = 1; i <= 5; i++) {
            server.add("theme", "circleId", circle, "userId", ann, "content", "第" + i + "条", "video", video("v" + i));
        }
        signIn("bob");
        wifi();
        CircleVideoActivity screen = open(firstPage(2)).get();
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        // The screen opens on position 0, and its player must be playing before paging starts.
        await(() -> PlayerManager.get(TAG + 0).isPlaying());

        // The last page asks for the next one; the page after it plays, the one before is prepared anew.
        pager.setCurrentItem(1, false);
        // Index 1 is the last of the two loaded items, so landing on it loads page 2 and the count
        // becomes 4.
        await(() -> pager.getAdapter().getItemCount() == 4);
        assertTrue(PlayerManager.get(TAG + 1).isPlaying());
        // The player left behind is prepared again rather than kept playing.
        assertEquals(PlayerManager.PlayerState.PREPARED, PlayerManager.get(TAG + 0).getState());
        // Index 3 is again the last item, so page 3 adds the one remaining post.
        pager.setCurrentItem(3, false);
        await(() -> pager.getAdapter().getItemCount() == 5);
        // The listing returns the last added post first, so item 4 holds the first one added.
        assertEquals("第1条", ((CircleTheme) ((com.renmeno.bdwenlv.adapter.VideoPlayAdapter) pager.getAdapter()).getItem(4)).getContent());
        // Position 3 plays on slot 0, because 3 % 3 is 0.
        await(() -> PlayerManager.get(TAG + 0).isPlaying());

        // Seek by the panel's bar (in milliseconds of the source).
        PlayerControlView panel = panel(3);
        SeekBar bar = panel.findViewById(R.id.progress);
        // The progress change is wrapped in start and stop tracking calls, the way a drag by the
        // user would be.
        panel.onStartTrackingTouch(bar);
        bar.setProgress(6000);
        panel.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(6000, PlayerManager.get(TAG + 0).getPlayerInfo().getPosition());

        // All actions below go through the panel of position 3. Each needs the bob sign-in made
        // above.
        panel.findViewById(R.id.like).performClick();
        await(() -> "1".equals(((TextView) panel.findViewById(R.id.like_txt)).getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.guanzhu).performClick();
        await(() -> "已关注".equals(((TextView) panel.findViewById(R.id.guanzhu)).getText().toString()));
        panel.findViewById(R.id.com).performClick();
        assertTrue(panel.commentReplyView.isShowing());

        // The inherited share helper is given the label of the copy entry. The copied link must
        // end with the id of the post shown at position 3.
        screen.findViewById(R.id.share).performClick();
        share("复制");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/QZvisual/whf_wpl.html?id="
                + panel.theme.getId() + "&divcol=theme"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNegativeStartPlaysAndPagesOnceAPageIsChosen() throws Exception {
        String circle = server.add("circle", "name", "古城");
        for (int i = 1; i <= 3; i++) {
            // Each post gets a new author.
            server.add("theme", "circleId", circle, "userId", server.add("user", "name", "ann"), "video", video("n" + i));
        }
        wifi();
        CircleVideoActivity screen = Robolectric.buildActivity(CircleVideoActivity.class, new Intent(context, CircleVideoActivity.class)
                .putExtra("data", firstPage(2)).putExtra("page", 2).putExtra("size", 2).putExtra("start", -1)).setup().get();
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        // Three posts at size 2 leave one for page 2, so the count becomes 3.
        await(() -> pager.getAdapter().getItemCount() == 3);
        await(() -> PlayerManager.get(TAG + 1).isPlaying());
    }

    @Test
    public void onePostByIdAndDeletingTheOwnLastPostClosesWithResultOne() throws Exception {
        // signIn returns the new user's id, so the post below belongs to the signed-in user.
        String ann = signIn("ann");
        String id = server.add("theme", "circleId", server.add("circle", "name", "古城"), "userId", ann, "content", "我的",
                "video", video("mine"));
        // listType 1 with an id and divcol makes the screen load this single post instead of a
        // list page.
        CircleVideoActivity screen = Robolectric.buildActivity(CircleVideoActivity.class, new Intent(context,
                CircleVideoActivity.class).putExtra("listType", 1).putExtra("id", id).putExtra("divcol", "theme")).setup().get();
        await(() -> PlayerManager.get(TAG + 0).isPlaying());
        assertEquals("我的", panel(0).theme.getContent());
        // The delete control works on the signed-in user's own post. Confirming removes the only
        // post, so the screen finishes with result code 1.
        panel(0).findViewById(R.id.del).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.alert_positive).performClick();
        await(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the live-room pages inside the main screen's circle and checks what each page shows and
 * reports. firstPage adds a style-3 page entry of the given type and JSON config to the server,
 * opens MainActivity and returns the circle's first fragment. Type 4 gives the programme list, 5
 * the chat list and 6 the anchor list. message adds live messages for liveId L1 that pages 5 and 6
 * read. Programme times are built from the wall clock in seconds, so which programme counts as "on
 * now" follows from where now falls among the start and end stamps.
 */
package com.selveno.bdlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeno.bdwenlv.activity.VideoScreenTest;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdlive.fragment.OperationAnchorListFragment;
import com.selveno.bdlive.fragment.OperationChartListFragment;
import com.selveno.bdlive.fragment.ProgramListFragment;
import com.selveno.bdplayer.view.VideoView;

import net.taldelia.app.CirclePageTest;
import net.taldelia.app.MainActivity;
import net.taldelia.app.fragment.RegionCircleMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import c2.PageFragmentFactory;
import helper.DateHelper;
import player.PlayerManager;
import stream.StreamRequest;

/**
 * The live pages of the circle (a channel's programme, its chat, its anchor messages), against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePagesTest extends VideoScreenTest {

    /**
     * The cast is unchecked, so the caller must pick a T that matches the page type. The adapter
     * check is needed because the circle fills its pager later than setup, and reading fragments
     * earlier would find none.
     */
    private <T extends BaseFragment> T firstPage(int type, String config) throws InterruptedException {
        server.add("page", "style", 3, "type", type, "title", "直播间", "config", config);
        RegionCircleMainFragment circle = CirclePageTest.circleOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        await(() -> circle.viewPager.getAdapter() != null);
        return (T) circle.fragments.get(0);
    }

    /**
     * kind separates chat lines ("lt") from anchor lines ("zb"), as the chat and anchor tests
     * show. Every message gets the same createTime, so any order the pages keep comes from
     * insertion, not from time.
     */
    private void message(String kind, String name, int sex, String content) {
        server.add("liveMessage", "liveId", "L1", "kind", kind, "userName", name, "sex", sex, "content", content,
                "createTime", "2024-05-01 20:15:00");
    }

    @Test
    public void theProgrammeShowsWhatIsOnNowAndAPickedProgrammeStopsThenPlaysItsStream() throws Exception {
        // Seconds, not milliseconds, because the config's start and end stamps are compared in
        // seconds.
        long now = System.currentTimeMillis() / 1000;
        // Windows: programme 0 runs now-7200..now-3600, programme 1 runs now-3600..now+3600 and
        // programme 2 runs now+3600..now+7200. Only programme 1 contains now, so index 1 is
        // expected as the one on now. Programme 2 has an empty pullDomain.
        String program = "{\"name\":[\"早间新闻\",\"午间直播\",\"晚间剧场\"],"
                + "\"pullDomain\":[\"https://live.example/p0\",\"https://live.example/p1\",\"\"],"
                + "\"startTimeStamp\":[\"" + (now - 7200) + "\",\"" + (now - 3600) + "\",\"" + (now + 3600) + "\"],"
                + "\"endTimeStamp\":[\"" + (now - 3600) + "\",\"" + (now + 3600) + "\",\"" + (now + 7200) + "\"]}";
        // The "url" and "auth" of the config are the channel's. The stream picked on open takes
        // its name and URL from the programme at selectedIndex, here p1.
        ProgramListFragment page = firstPage(4, "{\"url\":\"https://live.example/ch\",\"auth\":\"k1\",\"program\":" + program + "}");
        assertEquals(1, page.selectedIndex);
        assertEquals("午间直播", page.stream.name);
        assertEquals("https://live.example/p1", page.stream.url);
        assertEquals(1, page.adapter.getSelectedPosition());

        // The listener is set after the page has already chosen programme 1, so calls records only
        // what the tap causes.
        List<String> calls = new ArrayList<>();
        page.setListener(new ProgramListFragment.ProgramListener() {
            @Override
            public void onStreamChanged(StreamRequest stream, boolean isAutoPlay) {
                calls.add("play " + stream.name + " " + stream.start + " " + stream.auth + " " + isAutoPlay);
            }

            @Override
            public void onStopStream() {
                calls.add("stop");
            }

            @Override
            public void onDomainChanged(String date, int newIndex, int playingIndex) {
                calls.add(date + " " + newIndex + " " + playingIndex);
            }

            @Override
            public void onEndReached(boolean isToday) {
                calls.add("end");
            }
        });
        RecyclerView list = page.requireView().findViewById(R.id.list);
        await(() -> list.getChildCount() == 3);
        assertEquals("直播中", ((TextView) list.getChildAt(1).findViewById(R.id.program_state)).getText().toString());
        // Tapping the past programme 0 gives three callbacks in this order. First stop. Then play
        // with start now-7200, the channel auth k1 and autoplay false. Last a domain change
        // carrying today's date, the new index 0 and the previously playing index 1.
        list.getChildAt(0).performClick();
        String today = new DateHelper().format("yyyy-MM-dd");
        assertEquals(List.of("stop", "play 早间新闻 " + (now - 7200) + " k1 false", today + " 0 1"), calls);
        assertEquals(0, page.adapter.getSelectedPosition());
    }

    @Test
    public void beforeTheFirstProgrammeTheListMarksItOnWhenItBegins() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        long now = System.currentTimeMillis() / 1000;
        String program = "{\"name\":[\"早间新闻\",\"午间直播\"],"
                + "\"pullDomain\":[\"https://live.example/p0\",\"https://live.example/p1\"],"
                + "\"startTimeStamp\":[\"" + (now + 2) + "\",\"" + (now + 3600) + "\"],"
                + "\"endTimeStamp\":[\"" + (now + 3600) + "\",\"" + (now + 7200) + "\"]}";
        // The page is built straight from the factory and added to the screen's content, with no
        // url or auth in its config.
        ProgramListFragment page = (ProgramListFragment) PageFragmentFactory.create(1, 4, "{\"program\":" + program + "}", 3);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView list = page.requireView().findViewById(R.id.list);
        await(() -> list.getChildCount() == 2);
        // Programme 0 starts at now+2, so at first no row is live.
        assertEquals("未开始", ((TextView) list.getChildAt(0).findViewById(R.id.program_state)).getText().toString());
        // Sleeps until the start second has passed; Math.max keeps the wait at zero if setup
        // already took that long.
        Thread.sleep(Math.max(0, (now + 2) * 1000 - System.currentTimeMillis()));
        // With no further input the row turns to "直播中" once its start time passes, and
        // selectedIndex then moves to 0.
        await(() -> "直播中".equals(((TextView) list.getChildAt(0).findViewById(R.id.program_state)).getText().toString()));
        assertEquals(0, page.selectedIndex);
    }

    @Test
    public void theProgrammePagePlaysTheCurrentStreamThenATappedOneAndStopsForASuspendedOne() throws Exception {
        // wifi() lets playback start on its own. The registered durations tell the streams apart:
        // 3000 ms marks p1 and 6000 ms marks p0.
        wifi();
        ShadowMediaMetadataRetriever.addMetadata("https://live.example/p0", MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata("https://live.example/p1", MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        long now = System.currentTimeMillis() / 1000;
        String program = "{\"name\":[\"早间新闻\",\"午间直播\",\"晚间剧场(停播)\"],"
                + "\"pullDomain\":[\"https://live.example/p0\",\"https://live.example/p1\",\"https://live.example/p2\"],"
                + "\"startTimeStamp\":[\"" + (now - 7200) + "\",\"" + (now - 3600) + "\",\"" + (now + 3600) + "\"],"
                + "\"endTimeStamp\":[\"" + (now - 3600) + "\",\"" + (now + 3600) + "\",\"" + (now + 7200) + "\"]}";
        ProgramListFragment page = firstPage(4, "{\"url\":\"https://live.example/ch\",\"auth\":\"k1\",\"program\":" + program + "}");
        VideoView player = page.requireView().findViewById(R.id.player);
        // The player is looked up by its control panel's name, so these checks watch the same
        // manager the page drives.
        PlayerManager manager = PlayerManager.get(player.getControlPanel().getName());
        await(() -> manager.isPlaying() && manager.getDuration() == 3000);

        RecyclerView list = page.requireView().findViewById(R.id.list);
        await(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        await(() -> manager.isPlaying() && manager.getDuration() == 6000);
        // Row 2 is the one whose name carries "(停播)". Tapping it leaves the player STOPPED, even
        // though its pullDomain is a real URL.
        list.getChildAt(2).performClick();
        await(() -> manager.getState() == PlayerManager.PlayerState.STOPPED);
    }

    @Test
    public void theChatPageListsTheChannelsChatMessages() throws Exception {
        message("lt", "小王", 0, "主播好");
        message("zb", "主播", 1, "欢迎来到直播间");
        message("lt", "小李", 1, "来了");
        OperationChartListFragment page = firstPage(5, "{\"liveId\":\"L1\"}");
        RecyclerView list = page.requireView().findViewById(R.id.chart_list);
        // Only the two "lt" messages are listed; the "zb" one is left out.
        await(() -> list.getChildCount() == 2);
        // Row 1 is 小李's, so the rows keep the order the messages were added in.
        assertEquals("小李", ((TextView) list.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
        assertEquals("来了", ((TextView) list.getChildAt(1).findViewById(R.id.user_content)).getText().toString());
    }

    @Test
    public void theAnchorPageHoldsMessagesUntilItsPageLoadedThenAddsOnlyNewOnes() throws Exception {
        message("zb", "主播", 1, "欢迎来到直播间");
        message("zb", "主播", 1, "今晚的节目");
        message("lt", "小王", 0, "主播好");
        OperationAnchorListFragment page = firstPage(6, "{\"liveId\":\"L1\"}");
        // The anchor page shows its messages in a WebView loaded from a bundled asset. The asset
        // must define showMessages for the page's scripts to have a target.
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/anchor_conversation.html", url);
        try (InputStream asset = context.getAssets().open("anchor_conversation.html")) {
            assertTrue(new String(asset.readAllBytes(), "UTF-8").contains("function showMessages"));
        }
        // Both "zb" messages are fetched, but nothing is evaluated in the WebView before the page
        // reports it has finished loading.
        await(() -> page.anchorMessages.size() == 2);
        assertEquals(null, shadowOf(page.webView).getLastEvaluatedJavascript());

        // The shadow WebView never finishes loading by itself, so the finish callback is called
        // directly.
        page.webClient.onPageFinished(page.webView, url);
        await(() -> shadowOf(page.webView).getLastEvaluatedJavascript() != null);
        String shown = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(shown, shown.contains("欢迎来到直播间") && shown.contains("今晚的节目") && !shown.contains("主播好"));

        message("zb", "主播", 1, "抽奖开始");
        // A new anchor message and a reload grow the list to 3. The script sent then holds only
        // the new message, not the ones already shown.
        page.loadMessages();
        await(() -> page.anchorMessages.size() == 3);
        shown = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(shown, shown.contains("抽奖开始"));
        assertFalse(shown, shown.contains("欢迎来到直播间"));
    }
}

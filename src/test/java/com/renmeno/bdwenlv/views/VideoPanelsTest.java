/*
 * Checks the seek rules of two video control panels and how BottomView starts playback depending
 * on the network, against a player whose media reports a 10 s duration. Each test builds a panel,
 * and player attaches it to a VideoView registered under the test's own tag, so the PlayerManager
 * for that tag drives and reports on that view. Time moves forward only when the main looper is
 * idled, so every step that waits for a progress report or a seek is followed by idle. The
 * assertions read the player's position from manager.getPlayerInfo() after each drag.
 */
package com.renmeno.bdwenlv.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.selveno.bdplayer.pannel.AbsControlPanel;
import com.selveno.bdplayer.view.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import player.PlayerManager;
import playerconfig.VideoPlayerConfig;

/** The player rules the two video panels rest on: seeking by their bars and BottomView's start by network. */
@RunWith(RobolectricTestRunner.class)
public class VideoPanelsTest {
    private static final String URL = "http://localhost/panel.mp4";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A tag built from nanoTime gives each test instance its own tag, so its PlayerManager is not
     * the one another test used.
     */
    private final String tag = "panel" + System.nanoTime();
    private final PlayerManager manager = PlayerManager.get(tag);

    private VideoView player(AbsControlPanel panel) {
        // The duration is registered for the URL before setUp, so the player reads 10000 ms as the
        // media length.
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // The config must be set on the manager before the view is named and set up under the same
        // tag.
        manager.setConfig(new VideoPlayerConfig(activity, tag));
        VideoView view = new VideoView(activity, null);
        activity.setContentView(view);
        view.setName(tag);
        view.setControlPanel(panel);
        view.setUp(URL);
        // Agreeing to mobile data lets start proceed on any connection type.
        view.setAgreeMobile(true);
        return view;
    }

    private static void idle(long millis) {
        // Runs every main looper task due within the given time, which is how the player's
        // progress reports and seeks run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void circlePanelHoldsItsBarWhileDraggedAndSeeksInMillisecondsOnlyAPlayingOrPausedPlayer() {
        PlayerControlView panel = new PlayerControlView(activity, tag);
        panel.bind(new Gson().fromJson("{id:'1',divcol:'theme',userId:'9'}", CircleTheme.class), id -> { });
        VideoView view = player(panel);
        SeekBar bar = panel.findViewById(R.id.progress);
        view.start();
        idle(1100);
        // After about 1.1 s of play the bar holds 1000, so this panel's bar counts in
        // milliseconds.
        assertEquals(1000, bar.getProgress());
        // The player's next report: the panel queues its progress update, then the finger lands.
        shadowOf(Looper.getMainLooper()).runOneTask();
        panel.onStartTrackingTouch(bar);
        bar.setProgress(7000);
        idle(2000);
        // Two more seconds of progress reports leave the bar at the dragged 7000 because tracking
        // is still on.
        assertEquals(7000, bar.getProgress());
        panel.onStopTrackingTouch(bar);
        idle(0);
        // Releasing the bar seeks to its value as milliseconds, 7000.
        assertEquals(7000, manager.getPlayerInfo().getPosition());

        manager.stop();
        // With the player stopped, a drag to 2000 must not seek, and the position stays at the
        // earlier 7000.
        panel.onStartTrackingTouch(bar);
        bar.setProgress(2000);
        panel.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(7000, manager.getPlayerInfo().getPosition());
    }

    @Test
    public void bottomViewStartsOnlyOnANetworkAndSeeksInPercent() {
        BottomView panel = new BottomView(activity, tag);
        VideoView view = player(panel);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the play button refuse to start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        panel.findViewById(R.id.play_btn).performClick();
        idle(500);
        // The refusal is shown as a toast telling the user the network is unavailable.
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isPlaying());

        view.start();
        idle(500);
        // The player is paused before the drag, so the seek below happens in the paused state.
        manager.pause();
        SeekBar bar = panel.findViewById(R.id.progress);
        panel.onStartTrackingTouch(bar);
        bar.setProgress(40);
        panel.onStopTrackingTouch(bar);
        idle(0);
        // This bar counts in percent: 40 of the 10000 ms duration is 4000 ms.
        assertEquals(4000, manager.getPlayerInfo().getPosition());
    }
}

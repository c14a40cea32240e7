/*
 * Drives a PlayerManager through a VideoView and its ControlPanel on a Robolectric activity,
 * checking states and panel readouts after clicks, seeks, stops, back presses and a missing
 * source. setUp builds a fresh view, panel and manager for each test around a 10000 ms source.
 * Time advances only through idle, so each assertion sits at a chosen point on the main looper's
 * clock.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selveno.bdplayer.R;
import com.selveno.bdplayer.pannel.ControlPanel;
import com.selveno.bdplayer.view.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import playerconfig.VideoPlayerConfig;

/** The player rules the panels rest on, through VideoView, ControlPanel and the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    private static final String URL = "http://localhost/video.mp4";
    private Activity activity;
    private VideoView view;
    private ControlPanel panel;
    private PlayerManager manager;

    @Before
    public void setUp() {
        // The shadow answers MediaMetadataRetriever for URL, so the player reads a 10000 ms
        // length; the positions below are shares of it.
        ShadowMediaMetadataRetriever.addMetadata(URL, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VideoView(activity, null);
        activity.setContentView(view);
        // A fresh tag, since get returns one manager per tag until release, so no test meets
        // another test's manager.
        String tag = "test" + System.nanoTime();
        view.setName(tag);
        manager = PlayerManager.get(tag);
        manager.setConfig(new VideoPlayerConfig(activity, tag));
        panel = new ControlPanel(activity, tag);
        panel.initControls();
        panel.initListeners();
        view.setControlPanel(panel);
        view.setUp(URL);
    }

    /**
     * Runs everything on the paused main looper that falls due within the given time, delayed
     * posts included.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int progress() {
        return ((SeekBar) panel.findViewById(R.id.panel_seek)).getProgress();
    }

    @Test
    public void oneManagerPerTagUntilReleased() {
        String tag = "shared";
        PlayerManager first = PlayerManager.get(tag);
        assertSame(first, PlayerManager.get(tag));
        // tag + 1 is "shared1", another tag, so it gets another manager; after release the same
        // tag gives a new one.
        assertNotSame(first, PlayerManager.get(tag + 1));
        PlayerManager.release(tag, activity);
        assertNotSame(first, PlayerManager.get(tag));
    }

    @Test
    public void playPauseSeekAndStopReachThePanel() {
        panel.findViewById(R.id.panel_play).performClick();
        idle(0);
        // Robolectric's network is mobile data: the panel warns and plays on.
        assertEquals("当前为非WiFi环境，请注意流量消耗", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerManager.PlayerState.PLAYING, manager.getState());
        assertTrue(panel.findViewById(R.id.panel_play).isSelected());

        idle(2100);
        assertEquals(20, progress());
        assertEquals("00:02", ((TextView) panel.findViewById(R.id.panel_current)).getText().toString());
        assertEquals("00:10", ((TextView) panel.findViewById(R.id.panel_total)).getText().toString());

        panel.findViewById(R.id.panel_play).performClick();
        // While paused no new position arrives, so the bar stays at 20.
        idle(3000);
        assertEquals(PlayerManager.PlayerState.PAUSED, manager.getState());
        assertEquals(20, progress());

        SeekBar seekBar = panel.findViewById(R.id.panel_seek);
        // The touch calls bracket setProgress as a drag does; 50 of 100 lands at 5000 ms, reported
        // once idle(0) runs the posted seek.
        panel.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        panel.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(5000, manager.getPlayerInfo().getPosition());
        assertEquals("00:05", ((TextView) panel.findViewById(R.id.panel_current)).getText().toString());

        manager.stop();
        assertEquals(PlayerManager.PlayerState.STOPPED, manager.getState());
        assertFalse(panel.findViewById(R.id.panel_play).isSelected());
    }

    @Test
    public void completesAtTheEndUnlessLooping() {
        view.setAgreeMobile(true);
        view.start();
        // 10500 ms passes the report at 10000 ms, the end: without looping the player completes
        // and the bar reads 100.
        idle(10500);
        assertEquals(PlayerManager.PlayerState.COMPLETED, manager.getState());
        assertEquals(100, progress());

        // A completed source restarts from 0; after 600 ms the last report is at 500 ms, 5 on the
        // bar.
        view.start();
        idle(600);
        assertEquals(PlayerManager.PlayerState.PLAYING, manager.getState());
        assertEquals(5, progress());

        manager.setLooping(true);
        // With looping on, the end reached within these 10500 ms starts the source over instead of
        // completing it.
        idle(10500);
        assertEquals(PlayerManager.PlayerState.PLAYING, manager.getState());
    }

    @Test
    public void disabledPlayerPreparesButDoesNotStart() {
        manager.setPlayEnabled(false);
        view.setAgreeMobile(true);
        view.prepare();
        view.start();
        // The idling lets prepare finish, but with play disabled start leaves the player PREPARED.
        idle(1000);
        assertEquals(PlayerManager.PlayerState.PREPARED, manager.getState());

        manager.setPlayEnabled(true);
        view.start();
        idle(0);
        assertEquals(PlayerManager.PlayerState.PLAYING, manager.getState());
    }

    @Test
    public void backLeavesFullScreenFirst() {
        // An array, because a lambda may only capture effectively final locals.
        boolean[] changed = {false};
        view.setChangeScreenListener(() -> changed[0] = true);
        view.setReqOrientation(true);
        view.prepare();
        panel.findViewById(R.id.panel_full_screen).performClick();
        assertEquals(VideoView.WindowType.FULLSCREEN, view.getWindowType());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // The first back press is consumed in leaving full screen; the second, in the normal
        // window, is not.
        assertTrue(manager.handleBackPressed());
        assertEquals(VideoView.WindowType.NORMAL, view.getWindowType());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(changed[0]);
        assertFalse(manager.handleBackPressed());
    }

    @Test
    public void missingSourceIsAnError() {
        view.setUp(null);
        view.setAgreeMobile(true);
        // No idling is needed: start reaches the error and its toast at once.
        view.start();
        assertEquals(PlayerManager.PlayerState.ERROR, manager.getState());
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Opens VideoWatchActivity on a local file path passed as the path extra. It checks that the file
 * plays, that the control panel's clock advances with the main looper, and that the back view
 * closes the screen.
 */
package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import com.selveno.bdplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;

import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class VideoWatchActivityTest {
    @Test
    public void playsTheLocalPathAndBackCloses() {
        String path = "/sdcard/DCIM/clip.mp4";
        // An 8000 ms duration registered under the same path the intent carries.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        VideoWatchActivity screen = Robolectric.buildActivity(VideoWatchActivity.class,
                new android.content.Intent().putExtra("path", path)).setup().get();
        // After 3100 ms of main-looper time, playback is under way and the current time reads
        // 00:03, whole seconds only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The player is kept in PlayerManager under the activity's class name.
        assertEquals(PlayerManager.PlayerState.PLAYING, PlayerManager.get(VideoWatchActivity.class.getName()).getState());
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.panel_current)).getText().toString());

        // The back id comes from the app's R, written out in full, because R here is the player
        // library's.
        screen.findViewById(com.renmeno.bdwenlv.R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}

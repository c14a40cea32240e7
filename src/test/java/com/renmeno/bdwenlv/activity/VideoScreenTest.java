/*
 * Adds what the video screens' tests need on top of ServerTest's server, context and helpers:
 * playable sources, a Wi-Fi network, main-looper idling and a tap on a share menu entry. video()
 * must be called before a screen plays its URL, and share() only after a click has opened the
 * menu.
 */
package com.renmeno.bdwenlv.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taldelia.app.ServerTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * Base of the video screens' tests: the server stand-in, sources the player stand-in can read, Wi-Fi (Robolectric's
 * default is mobile data, where the panels ask first) and the share menu.
 */
public abstract class VideoScreenTest extends ServerTest {
    /** A source of 10 s that the player stand-in reads. */
    protected static String video(String name) {
        // Registering a 10000 ms duration under the exact URL lets the shadowed retriever report a
        // length for it. The returned URL is what gets stored in the seeded article.
        String url = "http://localhost/" + name + ".mp4";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        return url;
    }

    protected void wifi() {
        // Replaces the active network with a connected TYPE_WIFI one, so screens opened afterwards
        // see Wi-Fi.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock and runs what falls due, so delays inside the screens
        // elapse without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the entry of the share menu last shown that carries the label. */
    protected static void share(String label) {
        // Running the due main-looper tasks first lets a menu opened by a click be shown before
        // the latest popup window is read.
        idle(0);
        ViewGroup list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.selveno.bdbase.R.id.share_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View entry = list.getChildAt(i);
            if (((TextView) entry.findViewById(com.selveno.bdbase.R.id.share_name)).getText().toString().equals(label)) {
                entry.performClick();
                return;
            }
        }
        // Failing here names the missing label instead of ending on a null view.
        throw new AssertionError("no share entry " + label);
    }
}

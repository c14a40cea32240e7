/*
 * Panel for live sources. It uses ControlPanel's layout and views, but the owner calls the three
 * setup methods instead of initControls and initListeners. Those methods show the controls and
 * attach click listeners piece by piece, and leave the seek bar hidden with no listener attached.
 */
package com.selveno.bdplayer.pannel;

import android.content.Context;

import player.PlayerManager;

/**
 * The panel of a live source: ControlPanel's controls without seeking, set up part by part.
 */
public class LiveControlPanel extends ControlPanel {
    public LiveControlPanel(Context context, String name) {
        super(context, name);
    }

    /** Hidden until full screen; its back button leaves full screen. */
    public void setupTopBar() {
        hide(topBar);
        backButton.setOnClickListener(this);
    }

    /** No seek bar or times; the full-screen button where the player allows it. */
    public void setupBottomBar() {
        applyAltMode();
        fullScreenButton.setVisibility(PlayerManager.get(name).isFullScreenEnabled() ? VISIBLE : GONE);
        fullScreenButton.setOnClickListener(this);
    }

    /** The cover and the play/pause button until playback, the loading bar while it loads. */
    public void setupPlaybackControls() {
        hide(loadingBar);
        show(coverView, playButton);
        playButton.setOnClickListener(this);
    }
}

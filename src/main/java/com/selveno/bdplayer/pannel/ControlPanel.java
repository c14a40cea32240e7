/*
 * Standard panel. After the base class inflates bdplayer_control_panel, init looks up the views.
 * The owner then calls initControls and initListeners, because neither runs on its own. Player
 * hooks keep the play button's selected state, the cover and the loading bar in step with
 * playback. Progress reports move the seek bar and the time labels. A drag on the seek bar stops
 * the progress timer while the finger is down, then restarts it and seeks to the chosen percent
 * when the finger lifts.
 */
package com.selveno.bdplayer.pannel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selveno.bdplayer.R;
import com.selveno.bdplayer.view.VideoView;

import java.util.Locale;

import player.PlayerManager;

/**
 * The standard panel: the cover until the first frame, a play/pause button, a loading bar, a bottom bar
 * with the times, the seek bar (in percent) and the full-screen button, and a top bar whose back button
 * leaves full screen, shown only there.
 */
public class ControlPanel extends AbsControlPanel {
    protected View topBar;
    protected View loadingBar;
    protected ImageView backButton;
    protected ImageView playButton;
    protected ImageView fullScreenButton;
    protected ImageView coverView;
    protected TextView currentText;
    protected TextView totalText;
    protected SeekBar seekBar;

    public ControlPanel(Context context, String name) {
        super(context, name);
    }

    @Override
    public int getResourceId() {
        return R.layout.bdplayer_control_panel;
    }

    @Override
    public void init(Context context, String name) {
        // super.init must come first: the views exist only after the base class has inflated the
        // layout.
        super.init(context, name);
        topBar = findViewById(R.id.panel_top_bar);
        loadingBar = findViewById(R.id.panel_loading);
        backButton = findViewById(R.id.panel_back);
        playButton = findViewById(R.id.panel_play);
        fullScreenButton = findViewById(R.id.panel_full_screen);
        coverView = findViewById(R.id.panel_cover);
        currentText = findViewById(R.id.panel_current);
        totalText = findViewById(R.id.panel_total);
        seekBar = findViewById(R.id.panel_seek);
    }

    /** The controls as before playback; the full-screen button only where the player allows it. */
    public void initControls() {
        hide(topBar, loadingBar);
        show(coverView, playButton);
        // This is the same isFullScreenEnabled check that VideoView.toggleFullScreen applies, so
        // the button only appears where pressing it can work.
        fullScreenButton.setVisibility(PlayerManager.get(name).isFullScreenEnabled() ? VISIBLE : GONE);
        // Both labels start at "00:00" until the first progress report.
        showTimes(0, 0);
    }

    public void initListeners() {
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /** Shows the first of the comma-separated covers. */
    public void setCover(String covers) {
        if (!TextUtils.isEmpty(covers)) {
            // For "a.jpg,b.jpg" only a.jpg loads; a string without commas loads whole. A null or
            // empty string leaves whatever image the cover already shows.
            Glide.with(getContext()).load(covers.split(",")[0]).into(coverView);
        }
    }

    /** For a source that is not sought: no seek bar and no times. */
    public void applyAltMode() {
        hide(seekBar, currentText, totalText);
    }

    private void showTimes(long position, long duration) {
        currentText.setText(time(position));
        totalText.setText(time(duration));
    }

    private static String time(long millis) {
        long seconds = millis / 1000;
        // Whole seconds only, and minutes are not wrapped into hours. 125000 ms gives 125 s, shown
        // as "02:05", and 3725000 ms shows "62:05". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // The button toggles by the player's real state. Starting goes through VideoView, so
            // the mobile-data check applies there; pausing goes to the player directly.
            if (PlayerManager.get(name).isPlaying()) {
                PlayerManager.get(name).pause();
            } else {
                videoView.start();
            }
        } else if (v == fullScreenButton || v == backButton) {
            // Both buttons make the same call, because toggleFullScreen picks the direction from
            // the current window type.
            videoView.toggleFullScreen();
        }
    }

    @Override
    public void onPlaying() {
        // Selected marks the playing state; onPaused, onIdle and onCompletion clear it.
        playButton.setSelected(true);
    }

    @Override
    public void onPaused() {
        playButton.setSelected(false);
    }

    @Override
    public void onIdle() {
        playButton.setSelected(false);
    }

    @Override
    public void onCompletion() {
        playButton.setSelected(false);
    }

    @Override
    public void onRenderStart() {
        // The cover hides at the first rendered frame; only initControls or setupPlaybackControls
        // show it again.
        hide(coverView);
    }

    @Override
    public void onBufferingStart() {
        show(loadingBar);
    }

    @Override
    public void onBufferingEnd() {
        hide(loadingBar);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onProgressUpdate(int percent, long position, long duration) {
        // The same 0 to 100 scale is assumed by onStopTrackingTouch, which divides the progress by
        // 100.
        seekBar.setProgress(percent);
        showTimes(position, duration);
    }

    @Override
    public void onWindowTypeChanged(VideoView.WindowType windowType) {
        boolean full = windowType == VideoView.WindowType.FULLSCREEN;
        topBar.setVisibility(full ? VISIBLE : GONE);
        fullScreenButton.setSelected(full);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // With the timer stopped no progress reports arrive, so setProgress cannot pull the thumb
        // away from the user's finger mid-drag.
        PlayerManager.get(name).stopProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlayerManager.get(name).startProgressTimer();
        // The int progress times the long duration is computed in long before dividing. For
        // example, 40 × 250000 / 100 seeks to 100000 ms. Multiplying first keeps precision that
        // dividing first would lose.
        PlayerManager.get(name).seekTo(seekBar.getProgress() * PlayerManager.get(name).getDuration() / 100);
    }
}

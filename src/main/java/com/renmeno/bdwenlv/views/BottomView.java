/*
 * Control panel laid over a short-video player, showing the article's title, source and first
 * cover image, plus a play button, a seek bar, a loading bar and a mobile-data alert. init binds
 * these views and sends touches to a GestureDetector first, then to GestureHelper. Player
 * callbacks such as onPlaying, onPaused and onBufferingStart only show or hide these views.
 * Playback state, duration and seeking go through PlayerManager.get(name). Play starts directly
 * only on Wi-Fi; on another network the alert asks for consent first. While the seek bar is
 * dragged, the progress timer is stopped and every ancestor is told not to intercept touches; on
 * release the bar's percent becomes a seek position.
 */
package com.renmeno.bdwenlv.views;

import imageloader.ImageLoader;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selveno.bdplayer.pannel.AbsControlPanel;
import com.selveno.bdviews.image.BaseImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;

import player.PlayerManager;

import gesture.GestureHelper;

import network.NetworkUtils;

/**
 * @des 控制view
 */
public class BottomView extends AbsControlPanel {

    /**
     * Holds the last article given to setData; a null argument keeps the previous one.
     */
    private Article article;
    private TextView bucketView,titleView,sourceView;
    private BaseImageView playButton;
    private SeekBar seekBar;
    private LinearLayout alertLayout,bottomContainer;
    private TextView alertText, confirmButton;
    private BaseImageView coverView;
    private ProgressBar loadingBar;

    private GestureDetector gestureDetector;

    public BottomView(Context context, String name) {
        super(context, name);
    }

    public BottomView(Context context) {
        super(context, (String) null);
    }

    public BottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, null);
    }

    public BottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, null);
    }

    @Override
    public void init(Context context, String playerId) {
        // The views are looked up after super.init, and this panel is set as the click and
        // seek-bar listener, which routes events to onClick and the tracking methods below.
        super.init(context, playerId);
        bucketView = findViewById(R.id.bucket);
        titleView = findViewById(R.id.title);
        sourceView = findViewById(R.id.source);
        seekBar = findViewById(R.id.progress);
        playButton = findViewById(R.id.play_btn);
        alertLayout = findViewById(R.id.llAlert);
        alertText = findViewById(R.id.tvAlert);
        confirmButton = findViewById(R.id.tvConfirm);
        bottomContainer = findViewById(R.id.bottom_container);
        coverView = findViewById(R.id.cover);
        loadingBar = findViewById(R.id.loading);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        GestureHelper gestureHelper = new GestureHelper(this);
        gestureDetector = new GestureDetector(getContext(), gestureHelper);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent mEvent) {
                // Gestures the detector recognises are consumed here; any other event goes on to
                // GestureHelper.
                if (gestureDetector.onTouchEvent(mEvent)) {
                    return true;
                }
                return gestureHelper.onTouch(view, mEvent);
            }
        });
    }

    @Override
    public int getResourceId() {
        return R.layout.wl_short_video_player_bottom;
    }

    public void setData(Article article) {
        if (article == null) {
            return;
        }
        this.article = article;
        // A missing title becomes an empty string, and any surrounding whitespace is trimmed.
        titleView.setText(article.getTitle() != null ? article.getTitle().trim() : "");
        String source = article.getSource();
        // The author is shown when the source is null or empty.
        if (TextUtils.isEmpty(source)) {
            source = article.getAuthor();
        }
        sourceView.setText(source != null ? source.trim() : "");
        String images = article.getCovers();
        // Covers are a comma-separated string and only the first entry is loaded, so "a.jpg,b.jpg"
        // loads a.jpg.
        if (null != images && images.length() > 0) {
            String[] imageUrls = images.split(",");
            String url = imageUrls[0];
            ImageLoader.load(getContext(), url, coverView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_btn) {
            // Clicks before a video view is attached do nothing.
            if (null == videoView) {
                return;
            }
            if (videoView.isCurrent() && PlayerManager.get(name)
                .isPlaying()) {

            } else {
                // With no connection the no-network view is shown; with a connection, Wi-Fi starts
                // playback and any other network shows the mobile alert instead.
                if (NetworkUtils.isConnected(getContext())) {
                    if (NetworkUtils.isWifi(getContext())) {
                        videoView.start();
                    } else {
                        showMobileAlert();
                    }
                } else {
                    showNoNetwork();
                }
            }
        }
    }

    @Override
    public void onPercentChanged(int percent) {

    }
    @Override
    public void onBufferingUpdate(int percent) {
        // A report of 0 is skipped, so the buffered bar is not set back to zero.
        if (percent != 0) {
            seekBar.setSecondaryProgress(percent);
        }
    }

    @Override
    public void onProgressUpdate(final int percent, long currentPosition, long duration) {
        // post runs the update on the view's UI thread, whichever thread reports the progress.
        post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(percent);
            }
        });
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onPlaying() {
        hide(alertLayout,
            playButton, loadingBar);
    }

    @Override
    public void onPaused() {
        show(playButton);
        hide(loadingBar);
    }

    @Override
    public void onCompletion() {
        // On completion the player is moved back to position 0.
        videoView.seekTo(0);
    }

    @Override
    public void onRenderStart() {
        // Once the first frame renders, the cover is hidden so the video shows through.
        hide(playButton, alertLayout,coverView,loadingBar);
    }

    @Override
    public void onBufferingEnd() {
        hide(loadingBar);
    }

    @Override
    public void onBufferingStart() {
        hide(playButton);
        show(loadingBar);
    }

    @Override
    public void showMobileAlert() {
        hide(playButton);
        show(alertLayout);
        alertText.setText("当前为非WiFi环境");
        confirmButton.setText("继续播放");
        // A new listener replaces the old one on each call, so one tap runs only one handler.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != videoView) {
                    hide(alertLayout);
                    // Consent is recorded on the video view before start, so starting is not
                    // stopped again by the mobile-data check.
                    videoView.setAgreeMobile(true);
                    videoView.start();
                }
            }
        });
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The progress timer is stopped so timer updates do not move the thumb while the user
        // drags it.
        PlayerManager.get(name)
            .stopProgressTimer();
        ViewParent parent = getParent();
        // Every ancestor up to the root is told not to intercept, so a scrolling parent cannot
        // take over the drag.
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
            parent = parent.getParent();
        }
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlayerManager.get(name)
            .startProgressTimer();
        ViewParent parent = getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
            parent = parent.getParent();
        }
        // Seeking happens only in PLAYING or PAUSED; in any other state the bar moves but the
        // position does not change.
        if (PlayerManager.get(name)
            .getState() == PlayerManager.PlayerState.PLAYING || PlayerManager.get(name).getState()
            == PlayerManager.PlayerState.PAUSED) {
            // Progress is treated as a percent: 25 with a duration of 60000 gives 0.25 * 60000 =
            // 15000.
            double percent = seekBar.getProgress() * 1.0 / 100;
            long position = (long) (percent * PlayerManager.get(name)
                .getDuration());
            PlayerManager.get(name)
                .seekTo(position);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent mEvent) {
        if (mEvent.getAction() == MotionEvent.ACTION_UP) {

        }
        // Returns false, so this handler never consumes the event.
        return false;
    }

    public void setName(String name) {
        // Changing the name changes which player PlayerManager.get(name) returns for every later
        // call.
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}

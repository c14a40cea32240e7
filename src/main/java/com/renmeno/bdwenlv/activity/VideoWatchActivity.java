/*
 * Plays a single video, given by a "path" extra, in a full-screen page with a back button.
 * initView makes the window full screen and inflates the layout. initData then registers the
 * player config and orientation listener under a fixed tag, attaches a control panel and starts
 * playback. The orientation hooks only change the requested orientation.
 */
package com.renmeno.bdwenlv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdplayer.pannel.ControlPanel;
import com.selveno.bdplayer.view.VideoView;
import com.renmeno.bdwenlv.R;

import immersive.ImmersiveUtil;
import listener.ChangeScreenListener;
import listener.OrientationChangeListener;
import player.PlayerManager;
import playerconfig.VideoPlayerConfig;

public class VideoWatchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    /**
     * Because the tag is a constant, every instance of this page shares one PlayerManager entry.
     */
    private final String videoTag = VideoWatchActivity.class.getName();
    private VideoView videoView;

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoWatchActivity.class);
        intent.putExtra("path", videoPath);
        context.startActivity(intent);
    }

    @Override
    public void initData() {

        // Uses views found in initView, so initView must run first.
        backButton.setOnClickListener(this);

        videoView.setName(videoTag);
        PlayerManager.get(videoTag).setConfig(new VideoPlayerConfig(this, videoTag));
        PlayerManager.get(videoTag).setOnOrientationChangeListener(new OrientationChangeListener());

        ControlPanel panel = new ControlPanel(this, videoTag);
        panel.initControls();
        panel.initListeners();
        videoView.setControlPanel(panel);

        videoView.setChangeScreenListener(new ChangeScreenListener() {
            @Override
            public void onScreenChanged() {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Keeps the layout behind a transparent status bar after the fullscreen flag is
                // cleared.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        });

        Intent intent = getIntent();
        // A missing "path" extra hands null to setUp.
        if (intent!=null){
            String path = intent.getStringExtra("path");
            videoView.setUp(path);
            videoView.start();
        }
    }

    @Override
    public void initView() {

        ImmersiveUtil.setStatusBarColor(this, com.selveno.tools.R.color.trans_0);
        ImmersiveUtil.setFullScreen(this);

        setContentView(R.layout.activity_wl_video_watch);
        backButton = findViewById(R.id.back);
        videoView = findViewById(R.id.player);
    }

    /**
     * Nothing is fetched here; all data comes from the intent.
     */
    @Override
    public void loadData() {

    }


    @Override
    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setSensorOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Only the back button registers this listener, so any click here finishes the page.
     */
    @Override
    public void onClick(View view) {
        finish();
    }
}

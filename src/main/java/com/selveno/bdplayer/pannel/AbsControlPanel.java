/*
 * Base class for the panels laid over a VideoView. The constructors chain into init, which keeps
 * the player tag and inflates the subclass's layout into this frame. The subclass hooks then react
 * to player events. Subclasses share three fields: name, which selects the PlayerManager for every
 * player call; videoView, which setVideoView assigns; and duration, which onInfo refreshes. All
 * hooks and listener methods are empty except onInfo and the three toast methods, so a subclass
 * overrides only what it needs.
 */
package com.selveno.bdplayer.pannel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.aliyun.player.bean.InfoBean;
import com.selveno.bdplayer.view.VideoView;

import player.PlayerManager;

/**
 * A control panel over a VideoView. It inflates getResourceId() and gets, through the view, the events
 * of the player named name; the event hooks do nothing unless a panel overrides them.
 */
public abstract class AbsControlPanel extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    protected VideoView videoView;
    /** The PlayerManager tag of the player the panel controls. */
    protected String name;
    /** The length of the playing source, kept from each player report. */
    protected long duration;

    public AbsControlPanel(Context context, String name) {
        this(context, null, name);
    }

    public AbsControlPanel(Context context, AttributeSet attrs, String name) {
        this(context, attrs, 0, name);
    }

    public AbsControlPanel(Context context, AttributeSet attrs, int defStyleAttr, String name) {
        super(context, attrs, defStyleAttr);
        // init runs inside the superclass constructor, before a subclass's own field initializers
        // run. Fields a subclass assigns in an overridden init must therefore have no
        // initializers, or those initializers would overwrite the values afterwards.
        init(context, name);
    }

    /** Inflates the layout; a panel finds its views after calling this. */
    public void init(Context context, String name) {
        this.name = name;
        // Passing this as the root attaches the inflated views as children of the panel, so
        // findViewById on the panel finds them right after this call.
        inflate(context, getResourceId(), this);
    }

    public abstract int getResourceId();

    public String getName() {
        return name;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    protected void show(View... views) {
        for (View view : views) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * GONE also frees the views' space in the layout, unlike INVISIBLE.
     */
    protected void hide(View... views) {
        for (View view : views) {
            view.setVisibility(GONE);
        }
    }

    /** The SDK's state code, before the hook of the state. */
    public void onPlayerStateChanged(int state) {
    }

    public void onIdle() {
    }

    public void onPlaying() {
    }

    public void onPaused() {
    }

    public void onCompletion() {
    }

    public void onRenderStart() {
    }

    public void onBufferingStart() {
    }

    public void onBufferingEnd() {
    }

    public void onInfo(InfoBean info) {
        // Subclasses that override onInfo must call super, or duration stops following the player.
        duration = PlayerManager.get(name).getDuration();
    }

    /** The buffered part, in percent of the length. */
    public void onBufferingUpdate(int percent) {
    }

    /** The position, also in percent of the length; not sent while the progress timer is stopped. */
    public void onProgressUpdate(int percent, long position, long duration) {
    }

    /** The position a drag over the panel (GestureHelper) will seek to, in percent of the length. */
    public void onPercentChanged(int percent) {
    }

    public void onWindowTypeChanged(VideoView.WindowType windowType) {
    }

    public void onError() {
        Toast.makeText(getContext(), "视频加载失败", Toast.LENGTH_SHORT).show();
    }

    /** Start on mobile data: a panel that asks nothing warns and plays on. */
    public void showMobileAlert() {
        Toast.makeText(getContext(), "当前为非WiFi环境，请注意流量消耗", Toast.LENGTH_SHORT).show();
        // Consent is set before start. Otherwise VideoView.start would find mobile data again and
        // call back into this method without ever playing.
        videoView.setAgreeMobile(true);
        videoView.start();
    }

    public void showNoNetwork() {
        Toast.makeText(getContext(), "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the event continues to the view's other
        // handlers.
        return false;
    }
}

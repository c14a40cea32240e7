/*
 * Hosts a black picture area with the control panel above it. Every player call goes to
 * PlayerManager.get(name), so setName, and setUp for the url, must come before start, prepare,
 * restart or any layout change. Full screen detaches this view from its parent into the activity's
 * decor view and later puts it back. The parent, the index and the layout params are remembered
 * between the two calls. Whenever the size changes while this is the player's current view,
 * applyScale sizes renderView from the video's size and the scale type.
 */
package com.selveno.bdplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selveno.bdplayer.pannel.AbsControlPanel;

import listener.ChangeScreenListener;
import listener.OrientationChangeListener;
import player.PlayerManager;
import playerscale.ScaleType;

/**
 * The view a video plays in: the picture's area, sized by the player's scale type, under the control
 * panel. It plays through the PlayerManager of its name, and can go full screen over its activity.
 */
public class VideoView extends FrameLayout {
    public enum WindowType { NORMAL, FULLSCREEN }

    /** Where the picture goes; the player draws nothing into it here. */
    private final View renderView;
    private AbsControlPanel panel;
    private String name;
    private String url;
    private boolean agreeMobile;
    /** When set, full screen turns the screen to landscape and leaving it turns it back to portrait. */
    private boolean reqOrientation;
    private WindowType windowType = WindowType.NORMAL;
    private ChangeScreenListener changeScreenListener;
    /**
     * These three are saved on entering full screen and read on leaving it, so they are only
     * meaningful while windowType is FULLSCREEN.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderView = new View(context);
        renderView.setBackgroundColor(Color.BLACK);
        // Added first, so a panel added later by setControlPanel is drawn above it, since
        // FrameLayout draws children in order.
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUp(String url) {
        this.url = url;
    }

    /** The panel goes over the picture and gets this view's player events. */
    public void setControlPanel(AbsControlPanel controlPanel) {
        // The old panel is removed, so only one panel ever overlays the picture.
        if (panel != null) {
            removeView(panel);
        }
        panel = controlPanel;
        panel.setVideoView(this);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AbsControlPanel getControlPanel() {
        return panel;
    }

    /**
     * Plays the source given to setUp. On mobile data it first needs the user's consent, which the panel
     * asks for.
     */
    public void start() {
        // agreeMobile is never reset here, so one consent covers every later start of this view.
        // With no active network, onMobileData is false and playback is attempted.
        if (!agreeMobile && onMobileData()) {
            // On mobile data a control panel must already be set, because the consent is requested
            // through it.
            panel.showMobileAlert();
            return;
        }
        PlayerManager.get(name).start(this, url);
    }

    public void prepare() {
        PlayerManager.get(name).prepare(this, url);
    }

    public void restart() {
        PlayerManager.get(name).restart(this, url);
    }

    public void seekTo(long position) {
        // A view that is not the player's current one cannot move the playback of another view
        // sharing the same name.
        if (isCurrent()) {
            PlayerManager.get(name).seekTo(position);
        }
    }

    /** True when the player of this name plays for this view. */
    public boolean isCurrent() {
        // This is a reference comparison, not equals.
        return PlayerManager.get(name).getCurrentVideoView() == this;
    }

    private boolean onMobileData() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Only a mobile connection counts. Wi-Fi, other network types or no network at all (a null
        // result) give false.
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void setAgreeMobile(boolean agreeMobile) {
        this.agreeMobile = agreeMobile;
    }

    public void setReqOrientation(boolean reqOrientation) {
        this.reqOrientation = reqOrientation;
    }

    public WindowType getWindowType() {
        return windowType;
    }

    public void setChangeScreenListener(ChangeScreenListener changeScreenListener) {
        this.changeScreenListener = changeScreenListener;
    }

    public void resize(int width, int height) {
        // The view must already have layout params, that is, it must have been added to a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * Goes full screen over the activity's window (where the player allows it), or back into its place in
     * the layout, telling the ChangeScreenListener.
     */
    public void toggleFullScreen() {
        boolean full = windowType == WindowType.FULLSCREEN;
        // Only entering full screen is checked; leaving it always works, even if the player
        // disallows full screen in the meantime.
        if (!full && !PlayerManager.get(name).isFullScreenEnabled()) {
            return;
        }
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is reached, so the view's context must
        // lead to one.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity activity = (Activity) context;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (full) {
            decor.removeView(this);
            // Putting the view back at the saved index with the saved params restores its place
            // among its siblings and its original size.
            normalParent.addView(this, normalIndex, normalParams);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            windowType = WindowType.NORMAL;
        } else {
            // Parent, index and params are read before removal, because after removeView the index
            // can no longer be found.
            normalParent = (ViewGroup) getParent();
            normalIndex = normalParent.indexOfChild(this);
            normalParams = getLayoutParams();
            normalParent.removeView(this);
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            windowType = WindowType.FULLSCREEN;
        }
        if (reqOrientation) {
            // full holds the state before the toggle: true means leaving full screen, so the
            // screen returns to portrait; entering allows either landscape direction by sensor.
            activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (panel != null) {
            // The panel receives the new window type, for example to show or hide its top bar.
            panel.onWindowTypeChanged(windowType);
        }
        // The listener fires only on returning to the normal layout, never on entering full
        // screen.
        if (full && changeScreenListener != null) {
            changeScreenListener.onScreenChanged();
        }
    }

    /**
     * Sizes the picture's area to the video within this view: DEFAULT fits it whole, SCALE_CENTER_CROP
     * fills the view, cropping what overflows.
     */
    public void applyScale() {
        Size size = PlayerManager.get(name).getVideoSize();
        // An unknown video size or a view not yet laid out skips scaling, which also avoids
        // dividing by zero.
        if (size.getWidth() == 0 || size.getHeight() == 0 || getWidth() == 0) {
            return;
        }
        float byWidth = getWidth() * 1f / size.getWidth();
        float byHeight = getHeight() * 1f / size.getHeight();
        // With a 1080×1920 view and a 1920×1080 video, byWidth is 0.5625 and byHeight about 1.778.
        // Fitting takes the smaller factor and gives 1080×608. SCALE_CENTER_CROP takes the larger
        // and gives 3413×1920, centred and clipped at the sides. Any other scale type fits.
        float scale = PlayerManager.get(name).getScaleType() == ScaleType.SCALE_CENTER_CROP
                ? Math.max(byWidth, byHeight) : Math.min(byWidth, byHeight);
        renderView.setLayoutParams(new LayoutParams(Math.round(size.getWidth() * scale),
                Math.round(size.getHeight() * scale), Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (isCurrent()) {
            // Posted, so renderView's new layout params are applied after the current layout pass
            // rather than during it.
            post(this::applyScale);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        OrientationChangeListener listener = PlayerManager.get(name).getOnOrientationChangeListener();
        // Only the view currently playing reports orientation changes to the player's listener.
        if (listener != null && isCurrent()) {
            listener.onOrientationChanged(this, config.orientation);
        }
    }
}

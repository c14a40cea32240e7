/*
 * Wraps the SDK player in a per-tag registry, so several views can share one player and its state.
 * A view calls start, prepare or restart with its url. The manager then makes that view current,
 * opens the source only when it does not already hold it, and remembers whether to play once
 * preparation ends. The SDK calls back into the listener methods, which update the tracked state
 * and position and forward events to the current view's control panel. setConfig must run first:
 * until then the player is null and start, prepare and restart do nothing.
 */
package player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Size;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.selveno.bdplayer.pannel.AbsControlPanel;
import com.selveno.bdplayer.view.VideoView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import listener.OrientationChangeListener;
import listener.VideoSizeListener;
import media.PlayerInfo;
import playerconfig.VideoPlayerConfig;
import playerscale.ScaleType;

/**
 * One player per tag (get makes it on the first call, release frees it). It plays the source of the
 * VideoView that last started or prepared it, keeps the player's state, and hands the player's events to
 * that view's control panel. Views may share a tag; only the current one is played.
 */
public class PlayerManager implements IPlayer.OnPreparedListener, IPlayer.OnStateChangedListener,
        IPlayer.OnInfoListener, IPlayer.OnCompletionListener, IPlayer.OnLoadingStatusListener,
        IPlayer.OnRenderingStartListener, IPlayer.OnVideoSizeChangedListener, IPlayer.OnErrorListener {

    /** The first seven follow the SDK's state codes in order; PREPARING lasts from a prepare to its end. */
    public enum PlayerState { IDLE, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, ERROR, PREPARING }

    /**
     * Shared by every caller of get and release; a tag keeps its manager until released, so the
     * same tag gives the same player across screens.
     */
    private static final Map<String, PlayerManager> managers = new HashMap<>();

    /**
     * Null until setConfig; the public calls check for this and do nothing while it holds.
     */
    private AliPlayer player;
    /**
     * The view named by the last start, prepare or restart; events reach only its control panel.
     */
    private VideoView currentView;
    /** The source the player holds. */
    private String url;
    private PlayerState state = PlayerState.IDLE;
    /**
     * The last CurrentPosition the SDK reported; set to 0 whenever a source is opened or reset.
     */
    private long position;
    /**
     * When false, start returns at once and a finished prepare does not play.
     */
    private boolean playEnabled = true;
    /**
     * Set by open and by start during PREPARING, and used and cleared by onPrepared. pause, stop
     * and reset also clear it.
     */
    private boolean playWhenPrepared;
    /** Position reports reach the panel while this runs; a panel stops it while its seek bar is dragged. */
    private boolean progressTimer = true;
    /**
     * looping and cacheEnabled are kept so that setConfig can apply them to each new player.
     */
    private boolean looping;
    private boolean cacheEnabled;
    private boolean fullScreenEnabled = true;
    private ScaleType scaleType = ScaleType.DEFAULT;
    private VideoSizeListener sizeListener;
    private OrientationChangeListener orientationListener;

    public static PlayerManager get(String tag) {
        // computeIfAbsent creates a manager with no player; the caller still has to call
        // setConfig.
        return managers.computeIfAbsent(tag, key -> new PlayerManager());
    }

    /**
     * Frees the player under the tag when its screen goes; a later get makes a new one.
     */
    public static void release(String tag, Context context) {
        // Removing the manager first means that a later get creates a new one instead of finding
        // the released player.
        PlayerManager manager = managers.remove(tag);
        if (manager != null && manager.player != null) {
            manager.player.release();
        }
    }

    /**
     * Makes the player anew from the config; the one it replaces is freed.
     */
    public void setConfig(VideoPlayerConfig config) {
        // Releasing the old player first keeps at most one SDK player per manager.
        if (player != null) {
            player.release();
        }
        player = config.createPlayer();
        // This manager registers itself for all eight listener kinds, so the callbacks below
        // receive everything the SDK reports.
        player.setOnPreparedListener(this);
        player.setOnStateChangedListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
        player.setOnLoadingStatusListener(this);
        player.setOnRenderingStartListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnErrorListener(this);
        // Applies the settings stored while no player existed, or those set on the player it
        // replaces.
        player.setLoop(looping);
        player.setCacheEnabled(cacheEnabled);
        // Clearing url and state makes holds false, so the next start or prepare opens the source
        // on the new player.
        url = null;
        state = PlayerState.IDLE;
    }

    /**
     * Stops playback and forgets the source; the listeners and settings stay.
     */
    public void reset() {
        if (player != null) {
            player.stop();
        }
        url = null;
        position = 0;
        playWhenPrepared = false;
        state = PlayerState.IDLE;
    }

    /**
     * Plays url for the view, preparing it first when the player does not hold it. A player whose play is
     * disabled does not start.
     */
    public void start(VideoView view, String url) {
        // With play disabled, the method returns before currentView changes, so the view does not
        // become current either.
        if (!playEnabled || player == null) {
            return;
        }
        currentView = view;
        // There are three cases. A different or dead source is opened with play requested. The
        // same source, still preparing, is only marked to play when ready. A prepared, paused or
        // completed source is resumed. So start(v, "a") called twice in quick succession prepares
        // once and plays in onPrepared.
        if (!holds(url)) {
            open(url, true);
        } else if (state == PlayerState.PREPARING) {
            playWhenPrepared = true;
        } else {
            player.start();
        }
    }

    /**
     * Prepares url for the view; once prepared it plays only if play is enabled.
     */
    public void prepare(VideoView view, String url) {
        if (player == null) {
            return;
        }
        currentView = view;
        // Unlike start, a source already held is left as it is, even when paused; only currentView
        // changes.
        if (!holds(url)) {
            open(url, playEnabled);
        }
    }

    /**
     * Prepares url anew from its start, playing it once prepared if play is enabled.
     */
    public void restart(VideoView view, String url) {
        if (player == null) {
            return;
        }
        currentView = view;
        // Always reopens, even when the url is held, so the position returns to 0 and a new
        // prepare runs.
        open(url, playEnabled);
    }

    private boolean holds(String url) {
        // TextUtils.equals counts two nulls as equal. The state test makes an idle, stopped or
        // errored player reopen even for the same url: after stop reports STOPPED, start prepares
        // again from the beginning.
        return TextUtils.equals(url, this.url) && state != PlayerState.IDLE && state != PlayerState.STOPPED
                && state != PlayerState.ERROR;
    }

    private void open(String url, boolean play) {
        this.url = url;
        position = 0;
        playWhenPrepared = play;
        // PREPARING is set here, not by the SDK, and lasts until the SDK's next state report
        // replaces it in onStateChanged.
        state = PlayerState.PREPARING;
        UrlSource source = new UrlSource();
        source.setUri(url);
        player.setDataSource(source);
        // The SDK reports the end of preparation through onPrepared, where the remembered play
        // request is applied.
        player.prepare();
    }

    /** Also drops a start waiting for the prepare. */
    public void pause() {
        playWhenPrepared = false;
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        playWhenPrepared = false;
        if (player != null) {
            player.stop();
        }
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /** Leaves full screen when the current view is in it; true when it did. */
    public boolean handleBackPressed() {
        if (currentView != null && currentView.getWindowType() == VideoView.WindowType.FULLSCREEN) {
            currentView.toggleFullScreen();
            return true;
        }
        return false;
    }

    @Override
    public void onPrepared() {
        // playEnabled is checked again here, so disabling play after start but before preparation
        // ends still keeps the video from playing.
        if (playWhenPrepared && playEnabled) {
            player.start();
        }
        // Cleared in every case, so a later prepared event from another open cannot start playback
        // by itself.
        playWhenPrepared = false;
    }

    @Override
    public void onStateChanged(int newState) {
        // The SDK's int code indexes the enum directly, which is why the first seven constants
        // keep the SDK's order; PREPARING, at index 7, is set by open instead.
        state = PlayerState.values()[newState];
        // The panel first gets the raw code, then one summary call; PREPARED, COMPLETED and ERROR
        // get no summary call here.
        toPanel(panel -> {
            panel.onPlayerStateChanged(newState);
            if (state == PlayerState.PLAYING) {
                panel.onPlaying();
            } else if (state == PlayerState.PAUSED) {
                panel.onPaused();
            } else if (state == PlayerState.IDLE || state == PlayerState.STOPPED) {
                panel.onIdle();
            }
        });
    }

    /**
     * Gives the panel the report, and as percents of the length the buffered position and, while the
     * progress timer runs, the current one.
     */
    @Override
    public void onInfo(InfoBean info) {
        // Only CurrentPosition moves position; buffered-position reports do not.
        if (info.getCode() == InfoCode.CurrentPosition) {
            position = info.getExtraValue();
        }
        toPanel(panel -> {
            panel.onInfo(info);
            long duration = getDuration();
            // An extra value of 30000 against a duration of 120000 gives 30000*100/120000 = 25. A
            // zero or unknown duration gives 0 instead of dividing. The arithmetic is done in long
            // before the cast.
            int percent = duration > 0 ? (int) (info.getExtraValue() * 100 / duration) : 0;
            // Every code other than BufferedPosition goes to onProgressUpdate, with the stored
            // position, while the timer runs.
            if (info.getCode() == InfoCode.BufferedPosition) {
                panel.onBufferingUpdate(percent);
            } else if (progressTimer) {
                panel.onProgressUpdate(percent, position, duration);
            }
        });
    }

    @Override
    public void onCompletion() {
        toPanel(AbsControlPanel::onCompletion);
    }

    @Override
    public void onLoadingBegin() {
        toPanel(AbsControlPanel::onBufferingStart);
    }

    @Override
    public void onLoadingEnd() {
        toPanel(AbsControlPanel::onBufferingEnd);
    }

    @Override
    public void onRenderingStart() {
        toPanel(AbsControlPanel::onRenderStart);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (currentView != null) {
            // A new picture size makes the current view apply its scale type again to the new
            // dimensions.
            currentView.applyScale();
        }
        if (sizeListener != null) {
            sizeListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onError() {
        toPanel(AbsControlPanel::onError);
    }

    private void toPanel(Consumer<AbsControlPanel> event) {
        // With no current view or no panel, the event is dropped.
        AbsControlPanel panel = currentView == null ? null : currentView.getControlPanel();
        if (panel != null) {
            event.accept(panel);
        }
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        // Follows only the last SDK state report; a source still preparing with a start pending
        // does not count as playing.
        return state == PlayerState.PLAYING;
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public PlayerInfo getPlayerInfo() {
        // Builds a new snapshot on each call from the SDK duration and the last reported position.
        return new PlayerInfo(getDuration(), position);
    }

    public Size getVideoSize() {
        // Gives a size of 0 by 0 before setConfig.
        return player == null ? new Size(0, 0) : new Size(player.getVideoWidth(), player.getVideoHeight());
    }

    public VideoView getCurrentVideoView() {
        return currentView;
    }

    public void stopProgressTimer() {
        // Stops only onProgressUpdate calls; the position is still tracked and buffering reports
        // still reach the panel.
        progressTimer = false;
    }

    public void startProgressTimer() {
        progressTimer = true;
    }

    /**
     * Takes effect at the next start or onPrepared; a video already playing keeps playing.
     */
    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Applied to a live player at once; otherwise setConfig applies it later.
        if (player != null) {
            player.setLoop(looping);
        }
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        if (player != null) {
            player.setCacheEnabled(cacheEnabled);
        }
    }

    public void setFullScreenEnabled(boolean fullScreenEnabled) {
        this.fullScreenEnabled = fullScreenEnabled;
    }

    public boolean isFullScreenEnabled() {
        return fullScreenEnabled;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        // Only the current view is asked to reapply; other views that share the tag are not.
        if (currentView != null) {
            currentView.applyScale();
        }
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setVideoSizeChangedListener(VideoSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setOnOrientationChangeListener(OrientationChangeListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public OrientationChangeListener getOnOrientationChangeListener() {
        return orientationListener;
    }
}

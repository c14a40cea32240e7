// Stand-in for the Aliyun player SDK (com.aliyun.player), which no registry here serves: only the members
// that the project's player module (player.PlayerManager) calls. It renders nothing: it keeps one player's
// state (prepared, playing, paused, stopped, the position moving with the clock while it plays) and reports
// it through the IPlayer listeners on the main looper. A source's length and picture size are read with
// MediaMetadataRetriever; a length it cannot tell reads as 0, and such a source plays on without end.
package com.aliyun.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class AliPlayer implements IPlayer {
    /** How often a playing source reports its position. */
    private static final long TICK_MS = 500;
    /** Sources prepared with the cache on; they prepare again without loading. */
    private static final Set<String> cache = new HashSet<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::tick;
    private String url;
    private int state = IDLE;
    private long duration;
    /** The position when play last started or the player last paused or sought. */
    private long position;
    private long startedAt;
    private int width;
    private int height;
    private boolean loop;
    private boolean cacheEnabled;
    private boolean rendered;
    private OnPreparedListener preparedListener;
    private OnStateChangedListener stateListener;
    private OnInfoListener infoListener;
    private OnCompletionListener completionListener;
    private OnLoadingStatusListener loadingListener;
    private OnRenderingStartListener renderingListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnErrorListener errorListener;

    public AliPlayer(Context context) {
        this.context = context;
    }

    public void setDataSource(UrlSource source) {
        url = source.getUri();
    }

    /** Loads the source's length and size, then reports it prepared. */
    public void prepare() {
        handler.removeCallbacksAndMessages(null);
        position = 0;
        rendered = false;
        if (TextUtils.isEmpty(url) || !readMetadata()) {
            setState(ERROR);
            errorListener.onError();
            return;
        }
        boolean load = !(cacheEnabled && cache.contains(url));
        if (load) {
            loadingListener.onLoadingBegin();
        }
        handler.post(() -> {
            if (load) {
                loadingListener.onLoadingEnd();
            }
            if (cacheEnabled) {
                cache.add(url);
            }
            setState(PREPARED);
            preparedListener.onPrepared();
            sizeListener.onVideoSizeChanged(width, height);
        });
    }

    private boolean readMetadata() {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, Uri.parse(url));
            duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static long number(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    /** Plays from the position in hand; a source played to its end starts again from 0. */
    public void start() {
        if (state != PREPARED && state != PAUSED && state != COMPLETION) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        setState(STARTED);
        if (!rendered) {
            rendered = true;
            renderingListener.onRenderingStart();
        }
        handler.post(ticker);
    }

    public void pause() {
        if (state == STARTED) {
            position = currentPosition();
            handler.removeCallbacks(ticker);
            setState(PAUSED);
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        position = 0;
        setState(STOPPED);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Moves to the position (held within the source) after a short load; a stopped player ignores it. */
    public void seekTo(long to) {
        if (state == IDLE || state == STOPPED || state == ERROR) {
            return;
        }
        position = duration > 0 ? Math.min(Math.max(to, 0), duration) : Math.max(to, 0);
        startedAt = SystemClock.uptimeMillis();
        loadingListener.onLoadingBegin();
        handler.post(() -> {
            loadingListener.onLoadingEnd();
            infoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, currentPosition()));
        });
    }

    private long currentPosition() {
        if (state != STARTED) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** Reports the position while playing; at the end it starts over when looping, else it completes. */
    private void tick() {
        long now = currentPosition();
        infoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, now));
        // Nothing is fetched, so the whole source counts as buffered.
        infoListener.onInfo(new InfoBean(InfoCode.BufferedPosition, duration));
        if (duration > 0 && now >= duration) {
            position = loop ? 0 : duration;
            startedAt = SystemClock.uptimeMillis();
            if (!loop) {
                setState(COMPLETION);
                completionListener.onCompletion();
                return;
            }
        }
        handler.postDelayed(ticker, TICK_MS);
    }

    private void setState(int newState) {
        state = newState;
        stateListener.onStateChanged(newState);
    }

    public long getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        loadingListener = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        renderingListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }
}

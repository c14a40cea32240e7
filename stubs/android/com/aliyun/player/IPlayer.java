// Stand-in for the Aliyun player SDK (com.aliyun.player), which no registry here serves: only the members
// that the project's player module calls. See AliPlayer.
package com.aliyun.player;

import com.aliyun.player.bean.InfoBean;

/** The player's state codes and the listeners it reports through. */
public interface IPlayer {
    int IDLE = 0;
    int PREPARED = 1;
    int STARTED = 2;
    int PAUSED = 3;
    int STOPPED = 4;
    int COMPLETION = 5;
    int ERROR = 6;

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    /** Reports the current and the buffered position while the source plays. */
    interface OnInfoListener {
        void onInfo(InfoBean info);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingEnd();
    }

    /** The first frame after a prepare. */
    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface OnErrorListener {
        void onError();
    }
}

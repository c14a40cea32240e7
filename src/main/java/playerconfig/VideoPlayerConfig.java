/*
 * Makes a fresh SDK player on every createPlayer call, bound to the application context, so a
 * player kept in PlayerManager's static map does not keep an activity alive.
 */
package playerconfig;

import android.content.Context;

import com.aliyun.player.AliPlayer;

/**
 * What a PlayerManager makes its player from (setConfig): the SDK player for the screen's application, so a
 * player kept under a tag does not hold the screen.
 */
public class VideoPlayerConfig {
    private final Context context;

    /**
     * @param tag the PlayerManager tag the config is for
     */
    public VideoPlayerConfig(Context context, String tag) {
        // Only the application context is kept, never the context passed in.
        this.context = context.getApplicationContext();
    }

    public AliPlayer createPlayer() {
        return new AliPlayer(context);
    }
}

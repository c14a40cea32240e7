/*
 * A subtype of VideoPlayerConfig that adds nothing, so it makes the same player; it differs only
 * by its type, which callers can test.
 */
package playerconfig;

import android.content.Context;

/**
 * The config of articles with urlType 1 (VideoDetailActivity), which also put their ControlPanel in its alt
 * mode. The player is made as by VideoPlayerConfig.
 */
public class AltPlayerConfig extends VideoPlayerConfig {
    public AltPlayerConfig(Context context, String tag) {
        super(context, tag);
    }
}

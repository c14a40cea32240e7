/*
 * Opens CaptureActivity for the calling screen with the wanted media type and video limit, so the
 * camera's answer returns to that screen.
 */
package i6;

import android.app.Activity;
import android.content.Intent;

/**
 * Takes a picture or a video with the camera for a screen. The result reaches the screen's
 * onActivityResult with requestCode 37376 (see CaptureActivity).
 */
public class MediaPicker {
    /**
     * @param seconds the longest video, 0 for no limit
     */
    public void pick(Activity activity, MediaType type, int seconds) {
        // The type travels as its enum name, which CaptureActivity reads back with valueOf.
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class)
                .putExtra("mediaType", type.name()).putExtra("seconds", seconds), 37376);
    }
}

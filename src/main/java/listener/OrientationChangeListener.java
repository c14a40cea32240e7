/*
 * Maps a configuration orientation onto the VideoView's full-screen state, toggling only when the
 * two disagree.
 */
package listener;

import android.content.res.Configuration;

import com.selveno.bdplayer.view.VideoView;

/**
 * Set on a PlayerManager, it follows the screen's turns: the playing VideoView goes full screen when the
 * screen turns to landscape and back when it turns to portrait. Without one the window stays as it is.
 */
public class OrientationChangeListener {
    public void onOrientationChanged(VideoView view, int orientation) {
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Toggling only on a mismatch makes repeated calls harmless: a landscape report while the
        // view is already FULLSCREEN changes nothing.
        if (landscape != (view.getWindowType() == VideoView.WindowType.FULLSCREEN)) {
            view.toggleFullScreen();
        }
    }
}

/*
 * A process-wide singleton that stores one MeetingNavigator for others to read; it opens nothing
 * itself.
 */
package navigation;

import android.app.Activity;

/**
 * Where the pages' "meeting list" command goes; the app registers the screen.
 */
public class MeetingManager {
    private static final MeetingManager INSTANCE = new MeetingManager();

    private MeetingNavigator navigator;

    public interface MeetingNavigator {
        void open(Activity activity);
    }

    public static MeetingManager getInstance() {
        return INSTANCE;
    }

    public MeetingNavigator getNavigator() {
        // Null until setNavigator has run.
        return navigator;
    }

    public void setNavigator(MeetingNavigator navigator) {
        this.navigator = navigator;
    }
}

/*
 * A process-wide singleton holding a ConferenceNavigator; it opens nothing itself and only stores
 * and returns what was set.
 */
package navigation;

import android.app.Activity;

/**
 * Where the pages' "conference list" command goes; the app registers the screen.
 */
public class ConferenceManager {
    private static final ConferenceManager INSTANCE = new ConferenceManager();

    private ConferenceNavigator navigator;

    public interface ConferenceNavigator {
        void open(Activity activity);
    }

    public static ConferenceManager getInstance() {
        return INSTANCE;
    }

    public ConferenceNavigator getNavigator() {
        // Null until a navigator is set.
        return navigator;
    }

    public void setNavigator(ConferenceNavigator navigator) {
        this.navigator = navigator;
    }
}

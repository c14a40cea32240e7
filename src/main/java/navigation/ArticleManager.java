/*
 * A process-wide singleton holding one ArticleNavigator, which other code registers and later
 * reads back.
 */
package navigation;

import android.app.Activity;

/**
 * Where the pages' "open article" command goes; the app registers the screen.
 */
public class ArticleManager {
    private static final ArticleManager INSTANCE = new ArticleManager();

    private ArticleNavigator navigator;

    public interface ArticleNavigator {
        /** Opens the article with the given id; divcol (its column) may be null, position is echoed back. */
        void open(String id, String title, int type, String divcol, int position, Activity activity);
    }

    public static ArticleManager getInstance() {
        return INSTANCE;
    }

    public ArticleNavigator getNavigator() {
        // Returns null until setNavigator is called; each later call to setNavigator replaces the
        // previous navigator.
        return navigator;
    }

    public void setNavigator(ArticleNavigator navigator) {
        this.navigator = navigator;
    }
}

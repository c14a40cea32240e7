/*
 * A singleton holding one Runnable; open runs it if one is set and otherwise does nothing.
 */
package navigation;

/**
 * Where the pages' "chart" command goes; the app registers the screen.
 */
public class ChartManager {
    private static final ChartManager INSTANCE = new ChartManager();

    private Runnable navigator;

    public static ChartManager getInstance() {
        return INSTANCE;
    }

    public void setNavigator(Runnable navigator) {
        // A later call replaces the earlier Runnable, and null turns open into a no-op.
        this.navigator = navigator;
    }

    public void open() {
        if (navigator != null) {
            navigator.run();
        }
    }
}

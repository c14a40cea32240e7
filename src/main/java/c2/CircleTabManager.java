/*
 * A process-wide set that only grows: registering the same type twice keeps one entry, and nothing
 * removes a type. Once a tab has registered, hasTab stays true for that type for the rest of the
 * process.
 */
package c2;

import java.util.HashSet;
import java.util.Set;

/**
 * The tab types of the circle page that offer publish actions (0 video, 4 live), as the page registers
 * them while its tabs load; the host reads them to reach those actions.
 */
public class CircleTabManager {
    private static final CircleTabManager INSTANCE = new CircleTabManager();
    private final Set<Integer> types = new HashSet<>();

    public static CircleTabManager getInstance() {
        return INSTANCE;
    }

    public void registerVideoTab() {
        types.add(0);
    }

    public void registerLiveTab() {
        types.add(4);
    }

    public boolean hasTab(int type) {
        return types.contains(type);
    }
}

/*
 * A callback pages use to report list scrolling; implementations must not assume the main thread.
 */
package program;

import androidx.fragment.app.Fragment;

/**
 * Handed by the host to its pages: a page tells it whether its list is scrolling.
 * May be called from a background thread.
 */
public interface ProgramRefresher {
    void update(boolean scrolling, Fragment fragment);
}

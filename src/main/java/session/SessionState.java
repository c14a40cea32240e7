/*
 * Holds one process-wide flag that SessionManager raises around a refresh and that screens read.
 * setLocked is package-private, so only the session package can change the flag.
 */
package session;

/**
 * Whether the session is being refreshed. The pages refresh it on their bridge thread; meanwhile the screen
 * keeps the back key, so it is not closed under the refresh.
 */
public class SessionState {
    private static final SessionState INSTANCE = new SessionState();

    /**
     * Volatile, because the refresh writes the flag on another thread while the screen reads it on
     * the main thread.
     */
    private volatile boolean locked;

    public static SessionState getInstance() {
        return INSTANCE;
    }

    public boolean isLocked() {
        return locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }
}

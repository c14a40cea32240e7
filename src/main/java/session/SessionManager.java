/*
 * Copies the stored login's user id into AppConfig so that later requests run for the current
 * user. SessionState's lock stays raised for the whole copy.
 */
package session;

import android.content.Context;

import com.selveno.bdconnector.data.AccountStore;

import b3.AppConfig;

/**
 * The session the requests are made in: refresh() takes the stored login's user into the app's settings, so the
 * requests that follow are made for the user who is logged in now.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void refresh(Context context) {
        SessionState state = SessionState.getInstance();
        // The lock goes up first so the screen keeps the back key while the id changes. The
        // finally block drops it even if the copy throws; otherwise the back key would stay held.
        state.setLocked(true);
        try {
            AppConfig.getInstance().setUserId(AccountStore.getUserId(context));
        } finally {
            state.setLocked(false);
        }
    }
}

/*
 * Writes a message to Android's debug log under one fixed tag; a null message is logged as the
 * text "null".
 */
package logging;

import android.util.Log;

/**
 * The app's debug log.
 */
public final class AppLogger {
    private static final String TAG = "AppLogger";

    private AppLogger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}

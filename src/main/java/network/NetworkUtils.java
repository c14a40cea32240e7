/*
 * Answers whether the device has a connected active network and whether that network is Wi-Fi,
 * using a ConnectivityManager kept in a static field. init may be called once up front; otherwise
 * the first check fills the field from the context it is given.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the network the app is on: whether there is one, and whether it is Wi-Fi.
 */
public final class NetworkUtils {
    private static ConnectivityManager manager;

    private NetworkUtils() {
    }

    /** Keeps the application's connectivity service for the checks; they call it themselves when it was not. */
    public static void init(Context context) {
        // Taken from the application context, so the static field never holds an activity.
        manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (manager == null) {
            init(context);
        }
        // Null when no network is active; both checks then answer false.
        return manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

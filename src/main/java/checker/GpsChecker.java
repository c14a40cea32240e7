/*
 * Asks the LocationManager about the GPS provider only; a location source other than GPS being on
 * does not count.
 */
package checker;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the system's GPS location is turned on.
 */
public final class GpsChecker {
    private GpsChecker() {
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}

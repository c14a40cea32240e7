/*
 * Requests a single GPS fix from the system location service and posts it through the default
 * EventBus, geocoded where possible. setContext must run before start, because start reads the
 * stored context. The system delivers the fix on the main looper, and the listener hands it to a
 * new thread. On that thread report looks up one address and posts a LocationEvent.
 */
package navigation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;

import event.LocationEvent;

/**
 * One GPS fix for the pages. start() asks the system for the next fix (the caller holds the location
 * permission); the fix, with its address and country where the system can name them, is posted as a
 * LocationEvent. The app gives it its context.
 */
public class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();

    private Context context;

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("MissingPermission")
    public void start() {
        android.location.LocationManager system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each call asks for one update, so calling start twice leads to two posted events.
        system.requestSingleUpdate(android.location.LocationManager.GPS_PROVIDER,
                location -> new Thread(() -> report(location)).start(), Looper.getMainLooper());
    }

    /** Names the place off the main thread, as the geocoder may ask the network. */
    private void report(Location location) {
        String address = null;
        String country = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> places = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                // At most one result is requested and only the first is read; with no match,
                // address and country stay null while the coordinates are still posted.
                if (places != null && !places.isEmpty()) {
                    address = places.get(0).getAddressLine(0);
                    country = places.get(0).getCountryName();
                }
            } catch (IOException ignored) {
                // Without a name the fix is reported by its coordinates alone.
            }
        }
        EventBus.getDefault().post(new LocationEvent(location.getLatitude(), location.getLongitude(), address, country));
    }
}

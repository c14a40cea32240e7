/*
 * Builds settings intents. The open methods start them from the fragment when one is given and
 * from the activity otherwise, while getGpsIntent and getSettingsIntent only return the intent for
 * the caller to start.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.fragment.BaseFragment;

/**
 * The settings screens the pages send the user to.
 */
public final class LocationSettings {
    private LocationSettings() {
    }

    /** The system's location (GPS) settings. */
    public static Intent getGpsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /** The app's own page in the system settings, where its permissions are turned on. */
    public static Intent getSettingsIntent(Context context) {
        // The package: URI names this app, so the system opens this app's own details page.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }

    public static void openSystemSetting(BaseActivity activity, BaseFragment fragment) {
        start(activity, fragment, new Intent(Settings.ACTION_SETTINGS));
    }

    public static void openAppDetails(BaseActivity activity, BaseFragment fragment) {
        // activity supplies the package name even when a fragment is passed, so it must not be
        // null here.
        start(activity, fragment, getSettingsIntent(activity));
    }

    private static void start(BaseActivity activity, BaseFragment fragment, Intent intent) {
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}

/*
 * Checks a set of runtime permissions in one call and stops at the first one that is not granted.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the app holds permissions.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasAll(String[] permissions, Context context) {
        // An empty array passes, so the empty list StoragePermissions gives from Android 10 on
        // needs no request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

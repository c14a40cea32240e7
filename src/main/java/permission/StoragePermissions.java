/*
 * Picks the permission list by SDK level; callers hand it to PermissionChecker.hasAll or to a
 * permission request.
 */
package permission;

import android.Manifest;
import android.os.Build;

/**
 * The permissions a download into the public Download directory needs: writing to external storage before
 * Android 10, none from Android 10 on.
 */
public final class StoragePermissions {
    private StoragePermissions() {
    }

    public static String[] get() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, an empty array tells callers there is nothing to ask for.
            return new String[0];
        }
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}

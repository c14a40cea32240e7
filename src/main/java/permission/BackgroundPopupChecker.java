/*
 * Checks one app operation through reflection, because the checkOpNoThrow overload that takes an
 * int code is not in the public API. It answers true when the mode is allowed, and also when the
 * call cannot be made at all.
 */
package permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Whether the system lets the app open screens (the camera, the file picker) from the background: a permission
 * some vendor systems (MIUI's operation 10021) add and turn off. Systems without it do not restrict this.
 */
public final class BackgroundPopupChecker {
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    private BackgroundPopupChecker() {
    }

    public static boolean isAllowed(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // The int-code overload is looked up by its parameter types and invoked with this
            // app's uid and package name.
            Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(appOps, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.getPackageName());
            // Any mode other than allowed, such as ignored or default, counts as not allowed.
            return (int) mode == AppOpsManager.MODE_ALLOWED;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // A missing method or a rejected code means the system has no such operation, so
            // nothing is restricted.
            return true;
        }
    }
}

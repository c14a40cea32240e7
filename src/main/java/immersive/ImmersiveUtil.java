/*
 * Wraps WindowCompat and WindowInsetsControllerCompat calls on an activity's window. One switch
 * lets content draw behind the system bars or not; other helpers set the status bar colour, the
 * icon tint and bar visibility. Many methods are other names for the same two calls.
 */
package immersive;

import android.app.Activity;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Status bar and system bar handling. The screens pair an immersive call (whatever its name) with
 * setStatusBarColor: the layout then draws under the status bar in the given colour.
 */
public final class ImmersiveUtil {
    private ImmersiveUtil() {
    }

    /** Lets the layout draw under the status bar. */
    public static void setImmersive(Activity activity) {
        // With false, the window no longer pads content for the bars, so views must apply insets
        // themselves or sit under the status bar.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }

    /**
     * Same as setImmersive. So are the five below, setFullScreen included: it only lets the layout
     * draw under the bars, while hideSystemBars is what hides them.
     */
    public static void enableImmersive(Activity activity) {
        setImmersive(activity);
    }

    public static void applyImmersive(Activity activity) {
        setImmersive(activity);
    }

    public static void setTransparent(Activity activity) {
        setImmersive(activity);
    }

    public static void setTranslucent(Activity activity) {
        setImmersive(activity);
    }

    public static void transparentStatusBar(Activity activity) {
        setImmersive(activity);
    }

    public static void setFullScreen(Activity activity) {
        setImmersive(activity);
    }

    /** The layout stays below the status bar again. */
    public static void disableImmersive(Activity activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);
    }

    /**
     * Same as disableImmersive.
     */
    public static void restoreStatusBar(Activity activity) {
        disableImmersive(activity);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // colorRes is a resource id, not a colour value; it is resolved to the colour here.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void setStatusColor(Activity activity, int colorRes) {
        // Same as setStatusBarColor.
        setStatusBarColor(activity, colorRes);
    }

    /** Light status bar icons, for screens with dark pictures under the bar. */
    public static void setWindowStyle(Window window) {
        // false asks for light icons; true would give dark ones.
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(false);
    }

    /** Hides the status and navigation bars; a swipe shows them for a moment. */
    public static void hideSystemBars(Window window) {
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }

    public static void showSystemBars(Window window) {
        // Shows both bars again after hideSystemBars.
        new WindowInsetsControllerCompat(window, window.getDecorView()).show(WindowInsetsCompat.Type.systemBars());
    }
}

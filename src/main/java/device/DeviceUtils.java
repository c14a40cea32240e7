/*
 * isTablet uses the smallest width, which stays the same on rotation; isCompact uses the current
 * window width, which changes with orientation or split screen. Every show flag defers to
 * isTablet.
 */
package device;

import android.content.Context;

/**
 * What the device has room for. Rows show their publish time, read count and play count only on
 * tablets.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The smallest screen side is 600dp or more, the rule BaseActivity uses for wide screens. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The current window is narrower than 600dp. */
    public static boolean isCompact(Context context) {
        // A tablet in a narrow split-screen window can be both a tablet and compact at once.
        return context.getResources().getConfiguration().screenWidthDp < 600;
    }

    public static boolean shouldShowTime(Context context) {
        return isTablet(context);
    }

    public static boolean isShowDate(Context context) {
        return isTablet(context);
    }

    public static boolean isShowReadNum(Context context) {
        return isTablet(context);
    }

    public static boolean shouldShowPlayCount(Context context) {
        return isTablet(context);
    }
}

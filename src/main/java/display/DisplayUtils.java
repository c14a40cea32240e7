/*
 * Converts between dp and pixels using the display density of the context's current resources, and
 * derives the banner height from the screen width, so every value follows configuration changes
 * such as rotation.
 */
package display;

import android.content.Context;

/**
 * Unit conversion and screen sizes, in pixels of the current configuration.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Banners show their pictures at 4:3 across the screen width. */
    public static int getBannerHeight(Context context) {
        // Integer math truncates: a width of 1080 gives 810, and 1081 gives 3243 / 4 = 810 as
        // well.
        return getScreenWidth(context) * 3 / 4;
    }
}

/*
 * Works out pixel sizes for media and layouts from the display. The width comes from DisplayUtils
 * and the height from the display metrics. The portrait and wide widths take the shorter or longer
 * side, so they hold whichever way the device is turned.
 */
package screen;

import android.content.Context;
import android.content.res.Configuration;

import display.DisplayUtils;

/**
 * Sizes for the screen states the pages lay themselves out for (portrait or sensor, wide or narrow,
 * day or night), in pixels.
 */
public final class StateHelper {
    private StateHelper() {
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The width of the screen held upright: its shorter side. */
    public static int getPortraitWidth(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /** Media in a portrait layout are 4:3 across the upright width. */
    public static int getPortraitHeight(Context context) {
        // Multiplying before dividing keeps the integer result from truncating early: a width of
        // 1080 gives 1080 * 3 / 4 = 810.
        return getPortraitWidth(context) * 3 / 4;
    }

    /** Media in a layout that follows the sensor take half of the current screen height. */
    public static int getFullSensorHeight(Context context) {
        // This follows the current height, so unlike the portrait sizes its value changes when the
        // device rotates.
        return getScreenHeight(context) / 2;
    }

    /** The width of the screen turned wide: its longer side. */
    public static int getWideScreenWidth(Context context) {
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getNarrowScreenWidth(Context context) {
        // The narrow width is the shorter side, the same as the portrait width.
        return getPortraitWidth(context);
    }

    /** The ui-mode night value of a page shown at night. */
    public static int getNightState(Context context) {
        // Ignores the context and always returns the fixed ui-mode constant, as getDayState does
        // for day.
        return Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getDayState(Context context) {
        return Configuration.UI_MODE_NIGHT_NO;
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }
}

/*
 * Shortens counts for display by dividing down to tenths of a unit and printing the decimal only
 * when it is not zero.
 */
package format;

import java.util.Locale;

/**
 * Counts (reads, plays) in short form: below 10000 as they are, then in 万 (ten thousands) and from
 * 100 million in 亿, with one decimal cut (not rounded) and dropped when it is 0: 12345 gives "1.2万",
 * 20000 gives "2万", 150000000 gives "1.5亿".
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        boolean yi = count >= 100000000;
        // tenths is the count in tenths of 万 or 亿, truncated: 99,999,999 gives 99,999, shown as
        // "9999.9万", not "1亿".
        long tenths = count / (yi ? 10000000 : 1000);
        String text = tenths % 10 == 0 ? String.valueOf(tenths / 10)
                : String.format(Locale.ROOT, "%d.%d", tenths / 10, tenths % 10);
        return text + (yi ? "亿" : "万");
    }

    /**
     * Same as format.
     */
    public static String compact(long count) {
        return format(count);
    }
}

/*
 * Wraps a Calendar in the default time zone, set from now, from epoch milliseconds or from parsed
 * text. startOfDay and addDays change it in place and return this for chaining; the format methods
 * read it.
 */
package helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time (epoch milliseconds, local time zone) and its texts. toDisplayText (also format())
 * tells how long ago it was: under a minute "刚刚", under an hour "N分钟前", under a day "N小时前",
 * then "MM-dd" within the current year and "yyyy-MM-dd" before it.
 */
public class DateHelper {
    private final Calendar calendar = Calendar.getInstance();

    /** Now. */
    public DateHelper() {
    }

    public DateHelper(long timeMillis) {
        calendar.setTimeInMillis(timeMillis);
    }

    /** A time as the server sends it, "yyyy-MM-dd HH:mm:ss". */
    public DateHelper(String date) {
        this(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** The date text read with the pattern, e.g. ("2024-05-01", "yyyy-MM-dd"). */
    public DateHelper(String date, String pattern) {
        try {
            // Parsing uses the device locale and time zone. Unparseable text throws
            // IllegalArgumentException carrying the text, not ParseException.
            calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    public String toDisplayText() {
        // Whole minutes, truncated: 59 seconds ago gives 0 and "刚刚", and 90 minutes gives "1小时前".
        // A time in the future gives a negative count and also "刚刚".
        long minutes = (System.currentTimeMillis() - calendar.getTimeInMillis()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        // Compares calendar years only, so a time two days back across the turn of the year
        // already shows yyyy-MM-dd.
        boolean thisYear = calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return format(thisYear ? "MM-dd" : "yyyy-MM-dd");
    }

    public String format() {
        return toDisplayText();
    }

    public String format(String pattern) {
        // Formats in the device locale, so format("HH:mm") gives text such as "09:05".
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /** Moves to midnight at the start of the day. */
    public DateHelper startOfDay() {
        // The fields are set in local time, so the result is local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return this;
    }

    public DateHelper addDays(int days) {
        // Calendar rolls months and years over, so adding 1 to the last day of a month lands on
        // the first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }
}

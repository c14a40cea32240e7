/*
 * Checks the texts that DateHelper and NumberFormatter produce for list rows: relative times under
 * a day, plain dates for older times, day arithmetic that starts from midnight, and counts
 * shortened to 万 and 亿. Relative cases are built from the current clock minus an offset, so each
 * expectation sits well inside its bucket.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import format.NumberFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * The texts the lists show for times and counts.
 */
public class DisplayTextRulesTest {
    private static final long MINUTE = 60000;

    private static String ago(long millis) {
        return new DateHelper(System.currentTimeMillis() - millis).toDisplayText();
    }

    @Test
    public void recentTimesShowHowLongAgo() {
        // Under a minute reads 刚刚, and 59.5 minutes still shows 59, so partial minutes are dropped
        // rather than rounded.
        assertEquals("刚刚", ago(59 * 1000));
        assertEquals("59分钟前", ago(59 * MINUTE + 30000));
        assertEquals("1小时前", ago(60 * MINUTE));
        // 23 h 59 min still reads in hours, so the switch to a date comes at a full day.
        assertEquals("23小时前", ago(24 * 60 * MINUTE - MINUTE));
    }

    @Test
    public void olderTimesShowTheDateWithTheYearOnlyForPastYears() {
        assertEquals("2020-03-05", new DateHelper("2020-03-05 08:00", "yyyy-MM-dd HH:mm").format());
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * MINUTE;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(twoDaysAgo);
        // Skips the check during the first two days of January, when two days ago falls in the
        // previous year and the year would be shown.
        assumeTrue(then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(twoDaysAgo)),
                new DateHelper(twoDaysAgo).toDisplayText());
    }

    @Test
    public void dayArithmeticStartsAtMidnight() {
        // 2024 is a leap year: startOfDay drops the 17:45, and adding one day to Feb 29 00:00 must
        // roll over to Mar 1 00:00.
        assertEquals("2024-03-01 00:00", new DateHelper("2024-02-29 17:45", "yyyy-MM-dd HH:mm")
                .startOfDay().addDays(1).format("yyyy-MM-dd HH:mm"));
    }

    @Test
    public void countsAreShortenedToTenThousandsAndHundredMillions() {
        assertEquals("9999", NumberFormatter.format(9999));
        // 12399 becomes 1.2万, one decimal place in units of ten thousand, while compact drops the
        // trailing .0 for 20000.
        assertEquals("1.2万", NumberFormatter.format(12399));
        assertEquals("2万", NumberFormatter.compact(20000));
        // 99999999 is 9999.9999万; showing 9999.9万 means the decimal is cut, not rounded up into
        // 10000万 or 亿.
        assertEquals("9999.9万", NumberFormatter.format(99999999));
        assertEquals("1.5亿", NumberFormatter.format(150000000));
    }
}

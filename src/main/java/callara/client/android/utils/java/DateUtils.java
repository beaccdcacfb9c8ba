/*
 * Answers calendar questions about Dates and epoch millis in the default time zone: the year, the
 * weekday, and whether two instants share a year or a day. Each call builds fresh Calendar
 * instances, so no state is shared between calls or threads.
 */
package callara.client.android.utils.java;

import java.util.Calendar;
import java.util.Date;

/**
 * Date comparisons on the device's local calendar.
 */
public class DateUtils {

    private DateUtils() {
    }

    public static Date now() {
        return new Date();
    }

    /** Current year. */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /** Calendar.DAY_OF_WEEK: SUNDAY = 1 ... SATURDAY = 7. */
    public static int getDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isSameYear(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }

    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // YEAR and DAY_OF_YEAR together; DAY_OF_YEAR alone would match the same date in different
        // years.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the time falls on the local calendar day before today.
     */
    public static boolean isYesToday(long millis) {
        Calendar yesterday = Calendar.getInstance();
        // Subtracts one calendar day rather than 24 hours, so daylight-saving changes do not shift
        // it; on 1 March it lands on the last day of February.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(yesterday.getTimeInMillis(), millis);
    }
}

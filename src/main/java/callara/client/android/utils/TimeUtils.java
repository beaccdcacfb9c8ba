/*
 * Reads calendar fields from epoch millis, builds local-midnight timestamps, counts calendar days
 * between two instants and formats times as text. The private calendar helper supplies a
 * default-zone Calendar to the field getters and to getIntervalDay. getIntervalDay normalises both
 * ends through getMillsFromDate before dividing by a day length. Only formatGMTTime leaves the
 * local zone.
 */
package callara.client.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar fields and formats in the device's time zone. Months are 1-12.
 */
public class TimeUtils {

    /**
     * A nominal 24-hour day; getIntervalDay rounds by it because a local day can be an hour
     * shorter or longer.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private TimeUtils() {
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    public static int getYear(long millis) {
        return calendar(millis).get(Calendar.YEAR);
    }

    public static int getMonth(long millis) {
        // Calendar.MONTH is zero-based, so January's 0 becomes 1.
        return calendar(millis).get(Calendar.MONTH) + 1;
    }

    public static int getDay(long millis) {
        return calendar(millis).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(long millis) {
        return calendar(millis).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Local midnight at the start of the given date; month is 1-12.
     */
    public static long getMillsFromDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear resets every field, milliseconds included; set with six arguments alone would keep
        // the current milliseconds.
        c.clear();
        c.set(year, month - 1, day, 0, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Whole calendar days from the day of start to the day of end (0 on the same day). Counted
     * on local dates, so the time of day and daylight-saving shifts do not change it.
     */
    public static int getIntervalDay(long start, long end) {
        Calendar s = calendar(start);
        Calendar e = calendar(end);
        long startDay = getMillsFromDate(s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1, s.get(Calendar.DAY_OF_MONTH));
        long endDay = getMillsFromDate(e.get(Calendar.YEAR), e.get(Calendar.MONTH) + 1, e.get(Calendar.DAY_OF_MONTH));
        // Rounding absorbs a daylight-saving hour: 23 hours between two midnights divides to about
        // 0.96 and rounds to 1. The result is negative when end falls on an earlier day.
        return (int) Math.round((endDay - startDay) / (double) DAY_MILLIS);
    }

    /**
     * Formats with the given pattern; "" when the pattern is invalid.
     */
    public static String timeFormat(String pattern, long millis) {
        try {
            // A new formatter on each call, because SimpleDateFormat is not thread-safe and this
            // method can be called from any thread.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
        } catch (Exception e) {
            // A null pattern throws NullPointerException from the constructor and also ends here.
            return "";
        }
    }

    /** yyyy-MM-dd */
    public static String timeFormatDate(long millis) {
        return timeFormat("yyyy-MM-dd", millis);
    }

    /** Today as yyyy-MM-dd. */
    public static String timeFormatToday() {
        return timeFormatDate(System.currentTimeMillis());
    }

    /**
     * A duration or offset as HH:mm:ss.SSS (the form ffmpeg takes for -ss and -t). Formatted in
     * GMT so the device's zone adds no hours.
     */
    public static String formatGMTTime(long millis) {
        // HH prints hours 0 to 23, so an offset of 24 hours or more wraps: 90061000 ms gives
        // "01:01:01.000". Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }
}

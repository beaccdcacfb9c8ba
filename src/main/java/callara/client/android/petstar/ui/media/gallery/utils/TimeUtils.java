/*
 * Formats millisecond timestamps as text with a pattern chosen by the caller; the private
 * constructor keeps the class from being instantiated, and each call builds a fresh formatter.
 */
package callara.client.android.petstar.ui.media.gallery.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the gallery screens.
 */
public class TimeUtils {

    private TimeUtils() {}

    /**
     * Formats a time in milliseconds with the given pattern in the device time zone.
     */
    public static String timeFormat(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}

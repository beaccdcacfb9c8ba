/*
 * Formats a distance in metres as short text for display.
 */
package callara.client.android.utils;

import java.util.Locale;

public class LocationUtils {

    private LocationUtils() {
    }

    /**
     * A distance in metres as text: whole metres below 1 km, else km with one decimal.
     */
    public static String covertSelfDistance(int meters) {
        if (meters < 0) {
            // A negative distance prints as "0m".
            meters = 0;
        }
        if (meters < 1000) {
            return meters + "m";
        }
        // Locale.US keeps the decimal point a dot. For example, 1500 gives "1.5km" and 999 gives
        // "999m".
        return String.format(Locale.US, "%.1fkm", meters / 1000f);
    }
}

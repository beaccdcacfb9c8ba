/*
 * Formats a nullable byte count as size text in binary steps.
 */
package callara.client.android.utils;

import java.text.DecimalFormat;

public class SizeUtils {

    private SizeUtils() {
    }

    /**
     * A byte count as text: B below 1 KB, then KB, MB and GB with two decimals (1024 steps).
     */
    public static String formetFileSize(Long size) {
        // A null size is treated as 0 and prints "0B".
        long bytes = size == null ? 0 : size;
        // DecimalFormat rounds half-even and uses the default locale's decimal separator.
        DecimalFormat format = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            // E.g. 1536 bytes gives "1.50KB"; counts below 1024 print with no decimals.
            return format.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024.0 * 1024)) + "MB";
        } else {
            return format.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
        }
    }
}

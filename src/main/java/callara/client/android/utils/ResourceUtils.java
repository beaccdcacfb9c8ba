/*
 * Each String overload parses its text into a Uri and defers to the Uri overload, which compares
 * the scheme without regard to case.
 */
package callara.client.android.utils;

import android.net.Uri;

/**
 * Tells local files from web resources by their URI scheme.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    public static boolean isHttpScheme(Uri uri) {
        // Text without a scheme, such as the bare path "/sdcard/a.jpg", is neither http nor file.
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isHttpScheme(String uri) {
        return uri != null && isHttpScheme(Uri.parse(uri));
    }

    public static boolean isFileScheme(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isFileScheme(String uri) {
        return uri != null && isFileScheme(Uri.parse(uri));
    }
}

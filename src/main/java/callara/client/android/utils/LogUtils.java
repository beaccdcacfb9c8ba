/*
 * Forwards to android.util.Log at the debug, info, warning and error levels. The overloads without
 * a tag log under DEFAULT_TAG.
 */
package callara.client.android.utils;

import android.util.Log;

/**
 * Logging through android.util.Log. A null message is logged as "null" rather than thrown on.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "Petstar";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        // Log appends the throwable's stack trace to the message.
        Log.e(tag, String.valueOf(msg), tr);
    }
}

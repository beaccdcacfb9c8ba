/*
 * Logs a caught exception, then passes it to Bugly's crash reporting so that handled errors still
 * reach the crash reports.
 */
package callara.client.android.utils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Hands caught exceptions to Bugly's crash report; logs them too.
 */
public class BuglyLogUtils {

    private BuglyLogUtils() {
    }

    public static void postCatchedException(Throwable throwable) {
        // The exception is logged first, so it shows in the log even when the report below fails.
        LogUtils.e("BuglyLogUtils", "caught", throwable);
        try {
            CrashReport.postCatchedException(throwable);
        } catch (Throwable t) {
            // Bugly was not initialised in this process
            LogUtils.e("BuglyLogUtils", "postCatchedException: " + t);
        }
    }
}

/*
 * Small static queries about the running app and the device: the current process name, the app's
 * own package info, platform version checks, a main-thread check and a CJK character test. None of
 * them keep state.
 */
package callara.client.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * Name of the process this code runs in (the package name, or package:suffix for the other
     * processes). Falls back to /proc when the activity manager does not list it; null if both fail.
     */
    public static String getCurProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // May be null; the activity manager is asked first, and /proc is read only when it
            // gives no match.
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        BufferedReader reader = null;
        try {
            // The kernel's command-line file holds the process name, with its arguments ended by
            // NUL characters.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (line != null) {
                // trim drops every character up to U+0020, NUL included, so the trailing NULs are
                // removed.
                return line.trim();
            }
        } catch (Exception e) {
            LogUtils.e("AndroidUtils", "getCurProcessName", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }

    /**
     * The app's own PackageInfo; never null (an empty one when the lookup fails).
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("AndroidUtils", "getPackageInfo", e);
            // Callers can read fields without a null check, but versionName is then null and
            // versionCode is 0.
            return new PackageInfo();
        }
    }

    /** The Android release, e.g. "9". */
    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMainThread() {
        // Only the main thread has the main looper; a worker thread without a looper gets null
        // here and so also gives false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True for a CJK ideograph or CJK punctuation / full-width form.
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}

/*
 * Converts between dp, sp and pixels and reads display facts from the context's resources: screen
 * size, density, keyguard state and status bar height. Each call reads the current DisplayMetrics,
 * so results follow configuration changes such as rotation.
 */
package callara.client.android.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5, cast to 28.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so sp values follow it while dp
        // values do not.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * Width in the current orientation, so it swaps with the height on rotation.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Screen size in pixels as "width*height". */
    public static String getScreenSize(Context context) {
        return getScreenWidth(context) + "*" + getScreenHeight(context);
    }

    /** The screen's density in dots per inch, e.g. "480". */
    public static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // False also when the keyguard service cannot be obtained.
        return manager != null && manager.isKeyguardLocked();
    }

    /**
     * Height of the status bar from the framework dimension; 0 when the system has none.
     */
    public static int getStausBarHeight(Context context) {
        // Looked up by name in the framework package; getIdentifier returns 0 when no such
        // resource exists, and that is what the check maps to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

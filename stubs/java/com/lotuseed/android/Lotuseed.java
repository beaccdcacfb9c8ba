// Stand-in for the Lotuseed analytics SDK (com.lotuseed.android.Lotuseed), not served by any registry.
// Nothing is sent: page views are only written to the debug log.
package com.lotuseed.android;

import android.content.Context;
import android.util.Log;

public class Lotuseed {

    private static final String TAG = "Lotuseed";

    private Lotuseed() {}

    public static void onPageViewBegin(String page) {
        Log.d(TAG, "page begin " + page);
    }

    public static void onPageViewEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    /**
     * Empty here, while Lotuseed records the session from these calls.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

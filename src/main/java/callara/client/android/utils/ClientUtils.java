/*
 * Keeps per-key "first open" flags in the shared "common" preferences file, and each call goes
 * through a fresh LocalPreferencesHelper.
 */
package callara.client.android.utils;

import android.content.Context;

/**
 * One-time flags ("first time this screen opens") kept in the "common" preferences.
 */
public class ClientUtils {

    private static final String PREFERENCES = "common";

    private ClientUtils() {
    }

    /** True until setFirstOpenApp(context, key, false) was called for the key. */
    public static boolean isFirstOpenApp(Context context, String key) {
        // A missing key reads as true, so a key counts as first-open until false is saved for it.
        // Fresh helpers are cheap because Context returns the same preferences object for the same
        // name.
        return new LocalPreferencesHelper(context, PREFERENCES).getBoolean(key, true);
    }

    public static void setFirstOpenApp(Context context, String key, boolean firstOpen) {
        new LocalPreferencesHelper(context, PREFERENCES).saveOrUpdate(key, firstOpen);
    }
}

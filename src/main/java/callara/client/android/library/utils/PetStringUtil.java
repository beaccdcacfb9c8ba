/*
 * Static helper that reads a string resource through the global BaseApplication.app.
 */
package callara.client.android.library.utils;

import callara.client.android.library.BaseApplication;

/**
 * Reads the app's string resources without a Context of one's own (through the application).
 */
public class PetStringUtil {

    /**
     * Private so the class cannot be instantiated.
     */
    private PetStringUtil() {
    }

    /**
     * Works only once BaseApplication.app is set; an id that is not a string resource makes
     * getString throw.
     */
    public static String getString(int resId) {
        return BaseApplication.app.getString(resId);
    }
}

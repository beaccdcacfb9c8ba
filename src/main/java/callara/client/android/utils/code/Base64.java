/*
 * Forwards encoding to android.util.Base64, so the flags take that class's constant values.
 */
package callara.client.android.utils.code;

/**
 * Base64 with android.util.Base64's flags (e.g. 2 = NO_WRAP).
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}

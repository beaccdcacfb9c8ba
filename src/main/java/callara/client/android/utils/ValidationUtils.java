/*
 * Checks input text against fixed rules: emptiness of several strengths, email and digit-only
 * formats, a 6 to 16 character password length and a mainland China mobile number. Every check
 * returns false for null, except the emptiness checks, which return true.
 */
package callara.client.android.utils;

import java.util.regex.Pattern;

public class ValidationUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");

    /** Mainland China mobile: 11 digits starting with 1 and a second digit 3-9. */
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");

    private static final int PASSWORD_MIN = 6;

    private static final int PASSWORD_MAX = 16;

    private ValidationUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmptyOrNull(String str) {
        // Also treats the literal text "null" as empty, in any case and with surrounding spaces,
        // e.g. " NULL ".
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * True when the content has nothing but whitespace (including full-width spaces and line
     * breaks), so it is not worth sending.
     */
    public static boolean isEmptyContent(String str) {
        // \s covers only ASCII whitespace, so the full-width space U+3000 is listed separately.
        return str == null || str.replaceAll("[\\s\\u3000]", "").length() == 0;
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * Only ASCII digits, at least one; a sign or a decimal point is not a number here.
     */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    public static boolean isPassword(String str) {
        // Only the length is checked; any characters are accepted.
        return str != null && length(str, PASSWORD_MIN, PASSWORD_MAX);
    }

    /**
     * True when the length lies in [min, max].
     */
    public static boolean length(String str, int min, int max) {
        if (str == null) {
            return false;
        }
        int length = str.length();
        // Both bounds are inclusive: with 6 to 16, lengths 6 and 16 pass and 5 and 17 fail.
        return length >= min && length <= max;
    }

    public static boolean isChinaMobileNumberValidation(String str) {
        return str != null && CHINA_MOBILE.matcher(str).matches();
    }
}

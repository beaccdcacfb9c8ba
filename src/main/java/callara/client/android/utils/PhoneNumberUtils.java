/*
 * Validates phone numbers outside mainland China with a digits-only length pattern.
 */
package callara.client.android.utils;

import java.util.regex.Pattern;

public class PhoneNumberUtils {

    /** Numbers outside mainland China: digits only, 5 to 15 of them (E.164 length limit). */
    private static final Pattern OVERSEAS_MOBILE = Pattern.compile("^[0-9]{5,15}$");

    private PhoneNumberUtils() {
    }

    public static boolean isOverseasMobileNumberValidation(String number) {
        // Null gives false. "12345" passes, "1234" is too short, and a leading '+' or spaces fail
        // because only digits are allowed.
        return number != null && OVERSEAS_MOBILE.matcher(number).matches();
    }
}

/*
 * Truncates by plain character count, using EditTextUtil.limitString with doubleWidth false, and
 * appends "..." when the budget leaves room for it.
 */
package callara.client.android.uilibrary.utils;

/**
 * Cuts text for places with a character budget, such as share captions.
 */
public class LimitStringUtil {

    /**
     * Text longer than maxLength characters is cut and ends in "..." within the budget.
     */
    public static String limitString(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // With a budget of 3 or less the text is only cut, without dots, and a negative budget
        // gives "".
        if (maxLength <= 3) {
            return EditTextUtil.limitString(text, Math.max(maxLength, 0), false);
        }
        // Three characters are reserved for the dots. maxLength 10 on a 15-character text keeps 7
        // and returns exactly 10 characters.
        return EditTextUtil.limitString(text, maxLength - 3, false) + "...";
    }
}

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
        int end = maxLength <= 3 ? Math.max(maxLength, 0) : maxLength - 3;
        if (end > 0 && Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        if (maxLength <= 3) {
            return text.substring(0, end);
        }
        return text.substring(0, end) + "...";
    }
}

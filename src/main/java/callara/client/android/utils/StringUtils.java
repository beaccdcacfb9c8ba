/*
 * Static, null-safe string helpers for display: emptiness and equality tests, newline and
 * blank-line filtering, case-insensitive keyword highlighting into a SpannableString, and
 * measuring drawn text width. No state is kept besides the highlight colour.
 */
package callara.client.android.utils;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

public class StringUtils {

    /** Colour of the search keyword highlight. */
    private static final int MATCH_COLOR = 0xFFFF8C00;

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isEmptyOrBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean equals(String a, String b) {
        // Two nulls are equal; a null and a non-null never are.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null-safe contains: false when either side is null.
     */
    public static boolean contains(String str, String search) {
        return str != null && search != null && str.contains(search);
    }

    /**
     * Replaces every line break (\r\n, \r, \n) with a space, so the text shows on one line.
     */
    public static String filterNewline(String str) {
        if (str == null) {
            return null;
        }
        // \r\n is tried first, so a Windows line break becomes one space, not two.
        return str.replaceAll("\\r\\n|\\r|\\n", " ");
    }

    /**
     * Trims the text and folds each run of blank lines into a single line break, so published
     * text carries no leading, trailing or stacked empty lines.
     */
    public static String filterSpace(String str) {
        if (str == null) {
            return null;
        }
        // Line endings are unified first, so the later patterns only need to handle \n.
        String text = str.replaceAll("\\r\\n|\\r", "\n");
        // Empties lines holding only spaces, tabs or full-width spaces; the lookahead leaves the
        // following break in place for the next step.
        text = text.replaceAll("\\n[ \\t\\u3000]*(?=\\n)", "\n");
        // Trace: "a\n \n\nb" becomes "a\n\n\nb" after the previous step and "a\nb" here.
        text = text.replaceAll("\\n{2,}", "\n");
        // trim also removes any leading or trailing break left after folding.
        return text.trim();
    }

    /**
     * Colours every occurrence of keyword in text, ignoring case. Null when either is empty or
     * the keyword does not occur.
     */
    public static SpannableString getMatchSpannableString(String text, String keyword) {
        if (isEmpty(text) || isEmpty(keyword)) {
            return null;
        }
        // Both sides are lower-cased with the same locale, and the indices found in lowerText are
        // used as spans on the original text.
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int index = lowerText.indexOf(lowerKey);
        if (index < 0) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(MATCH_COLOR), index, index + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of the match, so hits do not overlap: "aaa" with
            // keyword "aa" colours only 0 to 2.
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        return spannable;
    }

    /**
     * Width in pixels of text drawn at the given text size.
     */
    public static float getTextWidth(String text, float textSize) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // A new Paint on each call, with the default typeface and no styling besides the size.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}

/*
 * Sets an unread-count badge's text and visibility. A non-positive count hides the badge, and a
 * large count is capped and shown as "max+".
 */
package callara.client.android.uilibrary.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Unread-count badges.
 */
public class BadgeUtils {
    private static final int DEFAULT_MAX_COUNT = 99;

    /**
     * Shows count on the badge, "max+" above maxCount (0 means 99). A count of 0 or less hides
     * the badge: GONE when hideMode is 0, INVISIBLE otherwise. A badge that is not a text view
     * (a plain dot) is only shown or hidden.
     */
    public static void setCount(View badge, int count, int maxCount, int hideMode) {
        if (badge == null) {
            return;
        }
        if (count <= 0) {
            badge.setVisibility(hideMode == 0 ? View.GONE : View.INVISIBLE);
            return;
        }
        // A non-positive maxCount falls back to 99. Count 150 with maxCount 0 shows "99+", and
        // count 42 shows "42".
        int max = maxCount > 0 ? maxCount : DEFAULT_MAX_COUNT;
        if (badge instanceof TextView) {
            ((TextView) badge).setText(count > max ? max + "+" : String.valueOf(count));
        }
        badge.setVisibility(View.VISIBLE);
    }
}

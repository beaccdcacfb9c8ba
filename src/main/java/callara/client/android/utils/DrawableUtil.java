/*
 * Loads a drawable resource and sizes its bounds so it can be set as a compound drawable of a text
 * view.
 */
package callara.client.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableUtil {

    private DrawableUtil() {
    }

    /**
     * The drawable with its bounds set to its intrinsic size, ready for
     * TextView.setCompoundDrawables.
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds. A null drawable is
            // returned unchanged.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}

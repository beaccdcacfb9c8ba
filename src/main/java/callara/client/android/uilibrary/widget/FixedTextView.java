/*
 * Cancels the user's font scale for text sizes read from layout attributes.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text size is fixed in pixels of the design, not scaled by the user's font size.
 */
public class FixedTextView extends TextView {

    public FixedTextView(Context context) {
        super(context);
    }

    public FixedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attrs constructor adjusts the size. E.g. density 2 and scaledDensity 3: a 42 px
        // size becomes 42 * 2 / 3 = 28 px.
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        float density = getResources().getDisplayMetrics().density;
        if (scaled != density && density > 0) {
            // Undo the font scale the sp size picked up.
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getTextSize() * density / scaled);
        }
    }
}

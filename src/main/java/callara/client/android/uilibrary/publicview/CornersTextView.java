package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text label on a rounded outline, used for tags and follow buttons.
 */
public class CornersTextView extends TextView {

    public CornersTextView(Context context) {
        this(context, null);
    }

    public CornersTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(12 * density);
            background.setStroke((int) Math.max(1, density), getCurrentTextColor());
            setBackgroundDrawable(background);
            int h = (int) (8 * density);
            int v = (int) (2 * density);
            setPadding(h, v, h, v);
        }
    }
}

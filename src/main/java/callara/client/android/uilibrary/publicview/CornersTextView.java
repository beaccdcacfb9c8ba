/*
 * Centres its text on a rounded outline that it builds itself, but only when the layout has not
 * already given it a background. The setText variants set the text, colour, left icon and
 * background together. When no background resource is passed, the same outline is stroked again in
 * the new text colour, so border and text match. The grey and accent methods are fixed-colour
 * shortcuts into the four-argument setText.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * A text label on a rounded outline, used for tags and follow buttons.
 */
public class CornersTextView extends TextView {
    /**
     * Created only when there was no background at construction, and null otherwise. While it is
     * null, setText with bgResId 0 leaves the background untouched.
     */
    private GradientDrawable mOutline;

    public CornersTextView(Context context) {
        this(context, null);
    }

    public CornersTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            float density = context.getResources().getDisplayMetrics().density;
            mOutline = new GradientDrawable();
            mOutline.setCornerRadius(12 * density);
            // The stroke is one density unit wide but never under 1 px. At first it takes the text
            // colour that came from the attributes.
            mOutline.setStroke((int) Math.max(1, density), getCurrentTextColor());
            setBackgroundDrawable(mOutline);
            // The 8 dp side padding and 2 dp vertical padding are applied only together with the
            // self-built outline.
            int h = (int) (8 * density);
            int v = (int) (2 * density);
            setPadding(h, v, h, v);
        }
    }

    /** Grey text on the current outline, no icon. */
    public void setTextGrey(String text) {
        setText(0, text, R.color.c999999, 0);
    }

    /** Grey text after an icon. */
    public void setTextGrey(int iconResId, String text) {
        setText(iconResId, text, R.color.c999999, 0);
    }

    /** Grey text on the given background, no icon. */
    public void setTextGrey(String text, int bgResId) {
        setText(0, text, R.color.c999999, bgResId);
    }

    /** Accent-coloured text, no icon. */
    public void setTextVi(String text) {
        setText(0, text, R.color.vi, 0);
    }

    /** Accent-coloured text after an icon. */
    public void setTextVi(int iconResId, String text) {
        setText(iconResId, text, R.color.vi, 0);
    }

    public void setText(String text, int colorResId, int bgResId) {
        setText(0, text, colorResId, bgResId);
    }

    /**
     * Sets the text with a left icon (0 for none), the text colour and a background (0 keeps the
     * outline, redrawn in the text colour).
     */
    public void setText(int iconResId, String text, int colorResId, int bgResId) {
        int color = ContextCompat.getColor(getContext(), colorResId);
        setText(text);
        setTextColor(color);
        setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        // The icon gap is set only when there is an icon. With no icon, the earlier padding stays
        // but has nothing to separate.
        if (iconResId != 0) {
            setCompoundDrawablePadding((int) (2 * getResources().getDisplayMetrics().density));
        }
        // A background resource replaces the outline. A later call with bgResId 0 brings the
        // outline back, stroked in the new colour.
        if (bgResId != 0) {
            setBackgroundResource(bgResId);
        } else if (mOutline != null) {
            mOutline.setStroke((int) Math.max(1, getResources().getDisplayMetrics().density), color);
            setBackgroundDrawable(mOutline);
        }
    }
}

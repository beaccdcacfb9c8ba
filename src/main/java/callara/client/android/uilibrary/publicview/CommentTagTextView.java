/*
 * The new and hot variants both go through setTag, which sets the text, a left icon and a fixed
 * gap after it on top of the outlined CornersTextView label.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tag line that separates groups of comments.
 */
public class CommentTagTextView extends CornersTextView {

    public CommentTagTextView(Context context) {
        super(context);
    }

    public CommentTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the "new comments" tag: its icon before the text. */
    public void setNew(String text, int iconResId) {
        setTag(text, iconResId);
    }

    /** Shows the "hot comments" tag: its icon before the text. */
    public void setHot(String text, int iconResId) {
        setTag(text, iconResId);
    }

    private void setTag(String text, int iconResId) {
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        // The gap is 4 dp scaled by screen density, for example 12 px at density 3.
        setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
    }
}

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
}

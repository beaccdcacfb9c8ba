package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class PetstarTextView extends TextView {

    public PetstarTextView(Context context) {
        super(context);
    }

    public PetstarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetstarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

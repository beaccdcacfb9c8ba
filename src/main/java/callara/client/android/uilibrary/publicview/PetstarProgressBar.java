/*
 * A ProgressBar subclass that adds no behavior. Both constructors pass straight to ProgressBar.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's round busy indicator.
 */
public class PetstarProgressBar extends ProgressBar {

    public PetstarProgressBar(Context context) {
        super(context);
    }

    public PetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row that shrinks its height as it is pulled shorter, never below MIN_HEIGHT_DP.
 */
public class LongToShortView extends LinearLayout {
    public static final int MIN_HEIGHT_DP = 54;

    public LongToShortView(Context context) {
        super(context);
    }

    public LongToShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the height, kept at MIN_HEIGHT_DP or more.
     */
    public void setShowHeight(int height) {
        int min = (int) (MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
        getLayoutParams().height = Math.max(min, height);
        requestLayout();
    }
}

/*
 * Indicator dots driven only by the owner. With no ViewPager set, the dot count comes from
 * setCount and the filled dot from setCurrentItem, both inherited unchanged.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dots for a fixed count of pages, moved with setCurrentItem (no ViewPager attached).
 */
public class CircleCountIndicator extends CirclePageIndicator {

    public CircleCountIndicator(Context context) {
        super(context);
    }

    public CircleCountIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Draws exactly as StarsView does; when built from XML attributes it overrides the protected fill
 * colour with an orange.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Difficulty stars of a raising guide.
 */
public class RaiseStarsView extends StarsView {

    public RaiseStarsView(Context context) {
        super(context);
    }

    public RaiseStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillColor = 0xffff8a65;
    }
}

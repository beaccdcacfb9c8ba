/*
 * Wraps RecyclerView's layout pass so that an IndexOutOfBoundsException thrown during it is
 * printed and swallowed. That pass is then skipped instead of crashing the app.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that survives a layout pass over data that changed under it: the
 * "inconsistency detected" error is logged and the pass dropped instead of crashing the screen.
 */
public class FixedRecyclerView extends RecyclerView {

    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only this exception type is caught; any other error from layout still propagates.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}

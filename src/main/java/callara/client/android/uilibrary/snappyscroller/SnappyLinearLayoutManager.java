/*
 * Replaces the smooth scroll with a scroller that, once the target view is laid out, gets its
 * distance from snapDistance for the chosen snap type and hands it to the scroll action with the
 * snap interpolator. Until the target appears, the base scroller searches toward it using
 * computeScrollVectorForPosition. The snap type and interpolator are read when the target is
 * found, so changes made during a scroll apply to it.
 */
package callara.client.android.uilibrary.snappyscroller;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * A LinearLayoutManager whose smoothScrollToPosition lands the item at the place the snap type
 * names (by default its centre at the list's centre), easing in with the snap interpolator.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager {

    private SnapType mSnapType = SnapType.CENTER;
    private Interpolator mSnapInterpolator = new DecelerateInterpolator();

    public SnappyLinearLayoutManager(Context context) {
        super(context);
    }

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapType(SnapType snapType) {
        // null falls back to CENTER, as null interpolators fall back below, so neither field is
        // ever null.
        mSnapType = snapType != null ? snapType : SnapType.CENTER;
    }

    public void setSnapInterpolator(Interpolator interpolator) {
        mSnapInterpolator = interpolator != null ? interpolator : new DecelerateInterpolator();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller for each call, built from the RecyclerView's context.
        SnappySmoothScroller scroller = new SnappySmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /**
     * Scroll distance, as the smooth scroller counts it, that moves a view spanning viewStart to
     * viewEnd to its snap place in a box spanning boxStart to boxEnd.
     */
    static int snapDistance(SnapType snapType, int viewStart, int viewEnd, int boxStart, int boxEnd) {
        // The result is how far the view must move. Example: box 0 to 1000, view 1200 to 1400:
        // START gives -1200, END gives -400, CENTER gives 500 - 1300 = -800, VISIBLE gives -400.
        switch (snapType) {
            case START:
                return boxStart - viewStart;
            case END:
                return boxEnd - viewEnd;
            case CENTER:
                // Integer halving rounds down, so a view from 0 to 5 has its centre at 2.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            default: {
                // VISIBLE moves the start in when the view begins before the box and the end in
                // when it ends after it, and returns 0 when the view already fits. A view larger
                // than the box that begins before it gets its start aligned.
                int dtStart = boxStart - viewStart;
                if (dtStart > 0) {
                    return dtStart;
                }
                int dtEnd = boxEnd - viewEnd;
                if (dtEnd < 0) {
                    return dtEnd;
                }
                return 0;
            }
        }
    }

    private class SnappySmoothScroller extends LinearSmoothScroller {

        SnappySmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SnappyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The snap type, not snapPreference, decides where the view lands.
            return snapDistance(mSnapType, viewStart, viewEnd, boxStart, boxEnd);
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            // Each call builds the box from the layout manager's padding and the view's decorated
            // bounds and margins, then goes through calculateDtToFit above; it gives 0 on an axis
            // the layout manager can't scroll.
            int dx = calculateDxToMakeVisible(targetView, SNAP_TO_ANY);
            int dy = calculateDyToMakeVisible(targetView, SNAP_TO_ANY);
            // For a vertical list dx is 0, so the distance is just the size of dy.
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            int time = calculateTimeForDeceleration(distance);
            // A time of 0 means the view is already in place, so no final move is made; otherwise
            // the sign is flipped from the view's movement to the scroll amount.
            if (time > 0) {
                action.update(-dx, -dy, time, mSnapInterpolator);
            }
        }
    }
}

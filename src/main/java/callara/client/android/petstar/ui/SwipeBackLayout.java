/*
 * attachToActivity moves the first child of the decor view into this frame and puts the frame in
 * its place, so the whole content becomes one child that a ViewDragHelper can move. Touch events
 * reach the helper through the intercept and touch overrides. A drag is captured only when it
 * starts at the left edge, and the content is kept between 0 and the width. On release, the
 * content either settles back to 0 or slides out to the full width. computeScroll drives that
 * settling, and when the left edge reaches the width the activity finishes with no transition
 * animation.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window content so that dragging it from the left edge to the right closes
 * the activity. setEnabled(false) turns the gesture off.
 */
public class SwipeBackLayout extends FrameLayout {

    // Share of the width the content must be dragged (or flung) to close the activity.
    private static final float CLOSE_THRESHOLD = 0.3f;

    private final Activity mActivity;
    private final ViewDragHelper mDragHelper;
    private View mContentView;
    private boolean isAttached;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        // Sensitivity 1.0f uses the helper's default touch slop.
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range is what lets the helper capture horizontal drags.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // e.g. width 1080: a left of -20 becomes 0 and a left of 1200 becomes 1080, so the
                // content never moves past either edge.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int width = getWidth();
                // e.g. width 1000: released at left 350 closes (more than 300); released at left
                // 200 closes only on a rightward fling faster than eight times the helper's
                // minimum velocity; otherwise it settles back to 0.
                boolean close = releasedChild.getLeft() > width * CLOSE_THRESHOLD || xvel > mDragHelper.getMinVelocity() * 8;
                mDragHelper.settleCapturedViewAt(close ? width : 0, 0);
                // The invalidate starts the computeScroll loop that animates the settle.
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // isFinishing stops repeated position updates at the full width from calling
                // finish more than once.
                if (left >= getWidth() && !mActivity.isFinishing()) {
                    mActivity.finish();
                    // The content has already slid away, so the closing animation is suppressed.
                    mActivity.overridePendingTransition(0, 0);
                }
            }
        });
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Moves the decor view's content into this layout; does nothing until the content exists.
     */
    public void attachToActivity() {
        if (isAttached) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // Before content is set the decor can be empty; isAttached stays false, so a later call
        // can retry.
        if (decor.getChildCount() == 0) {
            return;
        }
        View content = decor.getChildAt(0);
        if (content == this) {
            isAttached = true;
            return;
        }
        // The content must leave the decor first, because a view can have only one parent.
        decor.removeView(content);
        addView(content);
        mContentView = content;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        isAttached = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled or not yet holding content, the default FrameLayout handling applies.
        if (!isEnabled() || mContentView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            // An exception inside the helper is swallowed, and the event goes on to the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mContentView == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Consuming every event lets the helper see the whole gesture after it takes over.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) advances the settle by one step; frames are posted until it
        // reports that it is done.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}

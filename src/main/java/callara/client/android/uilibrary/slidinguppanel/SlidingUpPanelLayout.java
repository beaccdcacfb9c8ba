/*
 * Measures the main content to end above the collapsed panel and the panel at its own height, then
 * sets the panel's top from the slide offset: 0 when collapsed, 1 when expanded, the anchor point
 * in between. A ViewDragHelper captures the panel, clamps it between those two tops and settles it
 * at a rest point on release. onViewPositionChanged keeps mSlideOffset in step and marks the state
 * DRAGGING, and when the helper goes idle the resting top is turned back into a state and the
 * listener is told. setPanelState animates through the same helper, or before the first layout
 * only records the state for onLayout to apply.
 */
package callara.client.android.uilibrary.slidinguppanel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of two children: the main content (first child) and a panel (second child) that slides
 * up over it. Collapsed, only panelHeight pixels of the panel show at the bottom; expanded, the
 * panel is fully up; anchored, it is up by the anchor point (a fraction of its range); hidden, it
 * is below the bottom edge. The panel is dragged by touch while the layout is enabled; a scrollable
 * view inside it scrolls first while the panel is expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING is set only while the panel moves; setPanelState refuses it as a target.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    /**
     * Told about the panel's movement and the state it comes to rest in.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    /**
     * With the anchor at 1, the anchored offset equals the expanded one and a release only ever
     * settles at offset 0 or 1.
     */
    private static final float DEFAULT_ANCHOR_POINT = 1.0f;

    private int mPanelHeight;
    private float mAnchorPoint = DEFAULT_ANCHOR_POINT;
    private PanelState mSlideState = PanelState.COLLAPSED;
    /**
     * How far the panel is raised above its collapsed top, as a fraction of mSlideRange; in the
     * idle states it stays within 0 to 1, and hidden gives a value below 0.
     */
    private float mSlideOffset;
    /**
     * Pixels between the collapsed and expanded tops: the panel's measured height minus
     * mPanelHeight, never below 0.
     */
    private int mSlideRange;
    private View mSlideableView;
    private View mScrollableView;
    private PanelSlideListener mPanelSlideListener;
    private final ViewDragHelper mDragHelper;
    /**
     * True until the first onLayout and again after each attach, so state changes in between are
     * placed directly, without animation.
     */
    private boolean mFirstLayout = true;
    /**
     * Set on ACTION_DOWN when the touch doesn't start on the panel; it then blocks interception
     * and capture for the rest of that gesture.
     */
    private boolean mIsUnableToDrag;
    private float mInitialMotionY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 68dp to pixels, with + 0.5 rounding to the nearest; at density 2.625, 178.5 + 0.5 gives
        // 179.
        mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // A sensitivity of 0.5 makes the helper divide its touch slop by 0.5, so a finger must
        // move twice as far before a drag starts.
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * Height in pixels of the panel part shown while collapsed.
     */
    public void setPanelHeight(int height) {
        // Negative heights become 0; requestLayout re-measures so the content height and
        // mSlideRange follow.
        mPanelHeight = Math.max(0, height);
        requestLayout();
    }

    /**
     * A view inside the panel that scrolls its own content; while the panel is expanded, drags on
     * it scroll it until it reaches its top.
     */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    public PanelState getPanelState() {
        return mSlideState;
    }

    /**
     * Moves the panel to the state, smoothly once the layout has been laid out.
     */
    public void setPanelState(PanelState state) {
        // Asking for the current state does nothing, so the listener is not called again.
        if (state == null || state == PanelState.DRAGGING || state == mSlideState) {
            return;
        }
        // Before the first layout no size is known, so the state is recorded, the listener told at
        // once, and onLayout places the panel from offsetOf.
        if (mSlideableView == null || mFirstLayout) {
            setStateAndDispatch(state);
            requestLayout();
            return;
        }
        // Example: height 1000, no padding, panel height 100, range 800, anchor 0.5 gives tops of
        // 100 expanded, 500 anchored, 900 collapsed and 1000 hidden.
        int top = state == PanelState.HIDDEN ? hiddenTop() : computePanelTop(offsetOf(state));
        // When the slide starts, the state is set later by onViewDragStateChanged as settling
        // ends; a false result means the panel is already there, so the state is applied now.
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            updateSlideOffset(top);
            setStateAndDispatch(state);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            // Cancelling drops a drag in progress so a disabled layout doesn't keep the panel
            // captured.
            mDragHelper.cancel();
        }
        super.setEnabled(enabled);
    }

    private float offsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return mAnchorPoint;
            default:
                // COLLAPSED and HIDDEN both map to 0; the hidden position comes from hiddenTop
                // instead.
                return 0f;
        }
    }

    private int computePanelTop(float slideOffset) {
        // Measured from the layout's top edge; the top padding plays no part.
        return getHeight() - getPaddingBottom() - mPanelHeight - (int) (slideOffset * mSlideRange);
    }

    private int hiddenTop() {
        return getHeight() - getPaddingBottom();
    }

    private void updateSlideOffset(int top) {
        // The inverse of computePanelTop: in the example, top 500 gives (900 - 500) / 800 = 0.5
        // and the hidden top 1000 gives -0.125. A zero range gives 0 instead of dividing by zero.
        mSlideOffset = mSlideRange <= 0 ? 0 : (float) (computePanelTop(0) - top) / mSlideRange;
    }

    private void setStateAndDispatch(PanelState state) {
        // The state is stored before the listener runs, so a listener reading getPanelState sees
        // the new one; DRAGGING notifies nobody.
        mSlideState = state;
        if (mPanelSlideListener == null) {
            return;
        }
        View panel = mSlideableView;
        switch (state) {
            case EXPANDED:
                mPanelSlideListener.onPanelExpanded(panel);
                break;
            case COLLAPSED:
                mPanelSlideListener.onPanelCollapsed(panel);
                break;
            case ANCHORED:
                mPanelSlideListener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                mPanelSlideListener.onPanelHidden(panel);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a re-attach, the next layout places the panel directly again.
        mFirstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        // Only the second child is the panel; the first and any further children are measured and
        // placed as main content.
        mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childHeight = contentHeight;
            // Hidden, the main content gets the full height.
            if (child != mSlideableView && mSlideableView != null && mSlideState != PanelState.HIDDEN) {
                // The main content ends where the collapsed panel begins.
                childHeight -= mPanelHeight;
            }
            int heightSpec;
            // WRAP_CONTENT children get at most the available height; main content is always
            // exactly the available height, and a panel with a fixed height is capped at it.
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT || child != mSlideableView) {
                heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.min(lp.height, childHeight), MeasureSpec.EXACTLY);
            }
            // WRAP_CONTENT width gets at most the content width; a fixed width is capped at it,
            // and MATCH_PARENT fills it exactly.
            int widthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.width >= 0 ? Math.min(lp.width, contentWidth) : contentWidth, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
            if (child == mSlideableView) {
                // Example: a panel measured at 900 with a panel height of 100 gives a range of
                // 800.
                mSlideRange = Math.max(0, child.getMeasuredHeight() - mPanelHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mFirstLayout) {
            // On the first layout, the offset comes from the recorded state rather than whatever a
            // drag left behind.
            mSlideOffset = offsetOf(mSlideState);
        }
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Every child but the panel sits at the top padding; children are not stacked.
            int top = getPaddingTop();
            if (child == mSlideableView) {
                top = mSlideState == PanelState.HIDDEN ? hiddenTop() : computePanelTop(mSlideOffset);
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        mFirstLayout = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mSlideableView == null) {
            // abort also jumps a settling panel to its end point.
            mDragHelper.abort();
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // UP and CANCEL end the gesture, so the helper's tracking is reset and nothing is
            // intercepted.
            mDragHelper.cancel();
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialMotionY = ev.getY();
            // Decided once per gesture from the panel's current bounds; a touch that starts
            // outside the panel never drags it.
            mIsUnableToDrag = !mDragHelper.isViewUnder(mSlideableView, x, y);
        } else if (action == MotionEvent.ACTION_MOVE && !mIsUnableToDrag && mSlideState == PanelState.EXPANDED
                && isScrollableViewUnder(x, y)) {
            // Expanded: the inner list scrolls up, and scrolls down until it is at its top.
            float dy = ev.getY() - mInitialMotionY;
            // dy is measured from the DOWN point: moving up, or moving down while the list can
            // still scroll up, leaves the gesture to the list; only a downward move with the list
            // at its top lets the panel be dragged.
            if (dy < 0 || mScrollableView.canScrollVertically(-1)) {
                mDragHelper.cancel();
                return false;
            }
        }
        // The helper intercepts once the movement passes its slop and it captures the panel.
        return !mIsUnableToDrag && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    private boolean isScrollableViewUnder(int x, int y) {
        if (mScrollableView == null || !mScrollableView.isShown()) {
            return false;
        }
        // Compared in screen coordinates because the event's x and y are relative to this layout,
        // while the scrollable view can sit at any depth inside the panel.
        int[] viewLocation = new int[2];
        mScrollableView.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        // The right and bottom edges are exclusive.
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + mScrollableView.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + mScrollableView.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mSlideableView == null) {
            return super.onTouchEvent(ev);
        }
        // The helper moves the captured panel and calls the callback below.
        mDragHelper.processTouchEvent(ev);
        // Returning true while the panel is captured or under the finger keeps the gesture coming
        // here; touches elsewhere are not consumed.
        return mDragHelper.getCapturedView() != null
                || mDragHelper.isViewUnder(mSlideableView, (int) ev.getX(), (int) ev.getY());
    }

    @Override
    public void computeScroll() {
        // Moves the panel one step per frame while it settles after a release or a
        // smoothSlideViewTo, reposting until the move ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without parameters fill the layout.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Capture happens only for the panel, only while enabled, and only when the gesture
            // started on it.
            return !mIsUnableToDrag && isEnabled() && child == mSlideableView;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range of 0 means the helper never starts a vertical drag, so a panel no taller
            // than mPanelHeight can't be dragged.
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int expandedTop = computePanelTop(1f);
            int collapsedTop = computePanelTop(0f);
            // Kept between the expanded and collapsed tops, so dragging can never hide the panel.
            return Math.min(Math.max(top, expandedTop), collapsedTop);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Runs only when motion stops: after a released drag settles or a smoothSlideViewTo
            // ends.
            if (state != ViewDragHelper.STATE_IDLE || mSlideableView == null) {
                return;
            }
            int top = mSlideableView.getTop();
            PanelState newState;
            // Only reachable by setPanelState(HIDDEN), since drags are clamped above this top.
            if (top >= hiddenTop()) {
                newState = PanelState.HIDDEN;
            } else {
                updateSlideOffset(top);
                // The tolerances absorb the int truncation in computePanelTop; any rest position
                // strictly between them counts as ANCHORED, whether or not it equals the anchor
                // point.
                if (mSlideOffset >= 0.999f) {
                    newState = PanelState.EXPANDED;
                } else if (mSlideOffset <= 0.001f) {
                    newState = PanelState.COLLAPSED;
                } else {
                    newState = PanelState.ANCHORED;
                }
            }
            // After a drag the state is DRAGGING, so this always differs and the listener is
            // always told where the panel came to rest.
            if (newState != mSlideState) {
                setStateAndDispatch(newState);
                // Re-measures so the main content loses or regains the collapsed panel's height
                // when the panel is hidden or shown.
                requestLayout();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Any movement, including the settling animation, marks DRAGGING until the helper goes
            // idle.
            mSlideState = PanelState.DRAGGING;
            updateSlideOffset(top);
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelSlide(changedView, mSlideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Settles on the next rest point in the direction of the fling, or the nearest one.
            float anchor = mAnchorPoint;
            float target;
            // A negative yvel is an upward fling. With anchor 0.5: up from 0.3 goes to 0.5 and
            // from 0.7 to 1; down from 0.7 goes to 0.5 and from 0.3 to 0; with no velocity 0.8
            // goes to 1 (at least 0.75), 0.4 to 0.5 (at least 0.25) and 0.2 to 0.
            if (yvel < 0) {
                target = mSlideOffset < anchor ? anchor : 1f;
            } else if (yvel > 0) {
                target = mSlideOffset > anchor ? anchor : 0f;
            } else if (mSlideOffset >= (1f + anchor) / 2) {
                target = 1f;
            } else if (mSlideOffset >= anchor / 2) {
                target = anchor;
            } else {
                target = 0f;
            }
            // This starts the settle; computeScroll drives it frame by frame.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(target));
            invalidate();
        }
    }
}

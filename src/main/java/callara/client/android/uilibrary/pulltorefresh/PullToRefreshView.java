/*
 * A ViewGroup that keeps its own DraviDorPullToRefreshHeader as child 0. It lays out the XML
 * content (child 1) shifted down by mLastPosY, with the header just above it. Touch handling
 * intercepts a mostly vertical downward drag while the content cannot scroll up, and feeds half
 * the finger distance to setPos. Every position change goes through setPos, which updates the
 * header's frame, requests layout and reports the change to the scroll listener. Animated moves
 * use one ValueAnimator through scrollTo. mRefreshing ties the header to the refresh: startRefresh
 * sets it and calls the listener, and finishRefresh clears it and closes the header after a pause.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one content view (its XML child) under a refresh header. Pulling down while the content
 * is at its top shows the header; releasing past the header's height starts a refresh
 * (OnRefreshListener.onRefresh) and keeps the header open until setRefreshComplete /
 * setRefreshFail, otherwise the header slides back.
 */
public class PullToRefreshView extends ViewGroup {
    /**
     * Milliseconds for each animated slide of the header.
     */
    private static final long SCROLL_DURATION = 250;
    // Delay before the header closes after the completed / failed text shows.
    private static final long RESULT_SHOW_TIME = 400;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshScrollListener {
        void onScrolled(PullToRefreshView pullToRefreshView, int dy);
    }

    private final DraviDorPullToRefreshHeader mHeaderView;
    private OnRefreshListener mOnRefreshListener;
    private OnRefreshScrollListener mOnRefreshScrollListener;
    private boolean mPullEnable = true;
    private boolean mRefreshing;
    /**
     * True from the moment a downward drag is claimed until the finger lifts or the gesture is
     * cancelled.
     */
    private boolean mBeingDragged;
    private float mDownY;
    private float mDownX;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;
    // How far the content is pulled down, in pixels.
    protected int mLastPosY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The minimum movement, in pixels, before a touch counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new DraviDorPullToRefreshHeader(context);
        // Index 0 puts the header before any XML children, so the content ends up at index 1,
        // which getContentView relies on.
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshScrollListener(OnRefreshScrollListener scrollListener) {
        mOnRefreshScrollListener = scrollListener;
    }

    /**
     * Turns pulling on or off; a refresh under way goes on.
     */
    public void setPullEnable(boolean pullEnable) {
        mPullEnable = pullEnable;
    }

    public void setRefreshTextColor(int color) {
        mHeaderView.setTextColor(color);
    }

    public void setRefreshSuccessResource(int resId) {
        mHeaderView.setSuccessResource(resId);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Opens the header and starts a refresh, as if the user had pulled.
     */
    public void autoRefresh() {
        // Ignored while a refresh is running, so the listener is not called twice.
        if (mRefreshing) {
            return;
        }
        startRefresh();
    }

    public void setRefreshing() {
        autoRefresh();
    }

    public void setRefreshComplete() {
        finishRefresh(DraviDorPullToRefreshHeader.STATE_COMPLETE);
    }

    public void refreshComplete() {
        setRefreshComplete();
    }

    public void setRefreshFail() {
        finishRefresh(DraviDorPullToRefreshHeader.STATE_FAIL);
    }

    /**
     * Closes the header without refreshing.
     */
    protected void tryScrollBackToTopAbortRefresh() {
        // Clearing the flag first lets the scroll to 0 reset the header, and makes a later
        // setRefreshComplete or setRefreshFail return without effect.
        mRefreshing = false;
        mHeaderView.setState(DraviDorPullToRefreshHeader.STATE_PULL);
        scrollTo(0);
    }

    /**
     * The finger left the screen after a pull.
     */
    protected void onRelease(boolean loadingMore) {
        // A refresh starts only when the pull reached the full header height and the header has
        // been measured: with a 90 px header, releasing at 95 px refreshes, while releasing at 80
        // px slides back to 0. A refresh already under way snaps back to exactly the header
        // height.
        if (!mRefreshing && mLastPosY >= mHeaderView.getMeasuredHeight() && mHeaderView.getMeasuredHeight() > 0) {
            startRefresh();
        } else if (mRefreshing) {
            scrollTo(mHeaderView.getMeasuredHeight());
        } else {
            scrollTo(0);
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderView.setState(DraviDorPullToRefreshHeader.STATE_REFRESHING);
        int headerHeight = mHeaderView.getMeasuredHeight();
        // Before the first layout the header may have no measured height; measuring it here with
        // the current width gives autoRefresh a real target.
        if (headerHeight == 0) {
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = mHeaderView.getMeasuredHeight();
        }
        // The header starts opening before onRefresh runs, so a listener that finishes at once
        // still gets the result text and the delayed close.
        scrollTo(headerHeight);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    private void finishRefresh(int state) {
        if (!mRefreshing) {
            return;
        }
        // Cleared now so the header shows the result instead of the refreshing text, and so a new
        // pull can start a refresh during the delay.
        mRefreshing = false;
        mHeaderView.setState(state);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh restarted during the delay keeps the header open.
                if (!mRefreshing) {
                    scrollTo(0);
                }
            }
        }, RESULT_SHOW_TIME);
    }

    private void scrollTo(int target) {
        if (mAnimator != null) {
            // Cancelling the running slide keeps two animators from competing over the position;
            // the new one starts from wherever the last one stopped.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mLastPosY, target);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPos((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setPos(int pos) {
        // dy is the change since the last position, positive when the content moves down.
        int dy = pos - mLastPosY;
        mLastPosY = pos;
        // Reaching the top while idle resets the header to its pull text, for example after a
        // result closes.
        if (pos == 0 && !mRefreshing) {
            mHeaderView.setState(DraviDorPullToRefreshHeader.STATE_PULL);
        }
        mHeaderView.onPull(pos);
        // Layout reads mLastPosY, so the relayout is what actually moves the views.
        requestLayout();
        if (mOnRefreshScrollListener != null && dy != 0) {
            mOnRefreshScrollListener.onScrolled(this, dy);
        }
    }

    private View getContentView() {
        // Null until the XML content is added, in which case canPull returns false.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean canPull() {
        View content = getContentView();
        // canScrollVertically(-1) returning false means the content is at its top, the only time a
        // pull may start.
        return isEnabled() && mPullEnable && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                // The drag is claimed only when it goes down, passes the slop and is more vertical
                // than horizontal: dy 20 and dx 5 with a slop of 16 qualifies, while dx 25 does
                // not.
                if (!mBeingDragged && canPull() && dy > mTouchSlop && dy > Math.abs(dx)) {
                    mBeingDragged = true;
                    // Moving mDownY back by twice the current offset keeps the half-speed mapping
                    // continuous: with the content at 60 px, the next move computes (y − mDownY) /
                    // 2 = 60 from where the finger is now.
                    mDownY = ev.getY() - mLastPosY * 2;
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN reaches this method only if no child took it; returning true when a pull
                // is possible keeps the following moves coming here.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // The content follows the finger at half speed.
                    setPos(Math.max(0, (int) ((ev.getY() - mDownY) / 2)));
                    // While refreshing, the header keeps its spinner; otherwise it switches to the
                    // release text once the pull reaches the header height.
                    if (!mRefreshing) {
                        mHeaderView.setState(mLastPosY >= mHeaderView.getMeasuredHeight()
                                ? DraviDorPullToRefreshHeader.STATE_RELEASE : DraviDorPullToRefreshHeader.STATE_PULL);
                    }
                } else {
                    // A move with no drag yet re-anchors the start from the current offset, and
                    // claims the drag when a pull is possible.
                    mDownY = ev.getY() - mLastPosY * 2;
                    mBeingDragged = canPull();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // onRelease decides between starting a refresh, snapping to the open header,
                    // or closing.
                    onRelease(false);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs; the children are measured
        // below with the inner size left after padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The header takes the full inner width and its natural height.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Content children fill the inner area unless their layout params give a fixed size,
            // which measureChild handles.
            measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        LayoutParams lp = child.getLayoutParams();
        // A non-negative width or height in the layout params is used exactly; MATCH_PARENT and
        // WRAP_CONTENT, being negative constants, take the spec passed in.
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : parentWidthMeasureSpec;
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : parentHeightMeasureSpec;
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // The content starts mLastPosY below the top padding, and the header's bottom edge sits on
        // the same line, so at 0 the header lies entirely above the view.
        int top = getPaddingTop() + mLastPosY;
        int headerHeight = mHeaderView.getMeasuredHeight();
        mHeaderView.layout(left, top - headerHeight, left + mHeaderView.getMeasuredWidth(), top);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}

/*
 * Wraps a RecyclerView in a FrameLayout and takes over downward pulls to stretch the list's first
 * row. setHeaderView and setZoomView fill a private FrameLayout container, and attachHeader hands
 * that container to the adapter as its position-0 row. A move past the touch slop while the list
 * sits at its top makes onInterceptTouchEvent claim the gesture. onTouchEvent then raises the
 * container's layout height above the resting mHeaderHeight, and on release smoothResetHeader
 * animates it back. The reset animator is shared between these paths: a new drag cancels it so it
 * does not fight the finger.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A RecyclerView whose first row is a header holding a zoom view behind a header view. Pulling
 * down while the list is at its top stretches the header; letting go brings it back. The list's
 * adapter must be a RecyclerViewHeaderAdapter for the header to show, and must be set before
 * setHeaderView or setZoomView.
 */
public class PullToZoomRecyclerViewEx extends FrameLayout {

    /**
     * Told when this view's size changes, for example when the keyboard opens.
     */
    public interface OnSizeChangedListener {
        void onSizeChange();
    }

    /**
     * Divides the finger's travel, so the header grows by half the distance pulled.
     */
    private static final float FRICTION = 2.0f;

    private RecyclerView mRootView;
    private FrameLayout mHeaderContainer;
    private View mHeaderView;
    private View mZoomView;
    /**
     * Resting header height in pixels, used as the base for stretching and as the target of the
     * reset; it stays 0 until setHeaderViewSize is called.
     */
    private int mHeaderHeight;
    private OnSizeChangedListener mOnSizeChangedListener;

    private int mTouchSlop;
    /**
     * Y of the ACTION_DOWN; the stretch is measured from here, so the slop distance is part of the
     * stretch.
     */
    private float mInitialY;
    private float mLastY;
    /**
     * Set once a pull has been recognised; from then on onInterceptTouchEvent returns true and
     * onTouchEvent resizes the header instead of passing events to the list.
     */
    private boolean mIsBeingDragged;
    private ValueAnimator mResetAnimator;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = new RecyclerView(context);
        mRootView.setId(View.generateViewId());
        addView(mRootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Created here but only shown once attachHeader gives it to a RecyclerViewHeaderAdapter,
        // which then places it as row 0.
        mHeaderContainer = new FrameLayout(context);
    }

    public RecyclerView getPullRootView() {
        return mRootView;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        if (headerView != null) {
            mHeaderContainer.addView(headerView);
        }
        attachHeader();
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * The zoom view lies behind the header view and fills the header as it stretches.
     */
    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        if (zoomView != null) {
            // Index 0 puts the zoom view under any header view, and MATCH_PARENT makes it follow
            // the container's height as it is stretched.
            mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        attachHeader();
    }

    public View getZoomView() {
        return mZoomView;
    }

    /**
     * Sets the resting size of the header row in pixels.
     */
    public void setHeaderViewSize(int width, int height) {
        mHeaderHeight = height;
        // The params are RecyclerView.LayoutParams because the container is laid out as a
        // RecyclerView row; setHeaderHeight later edits their height in place.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);
        mHeaderContainer.setLayoutParams(params);
    }

    private void attachHeader() {
        // Gives the container a default size when setHeaderViewSize has not been called, so
        // setHeaderHeight always finds params to change.
        if (mHeaderContainer.getLayoutParams() == null) {
            mHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // With any other adapter type the container is never attached, and isReadyForPull then
        // stays false, so pulling does nothing.
        if (mRootView.getAdapter() instanceof RecyclerViewHeaderAdapter) {
            ((RecyclerViewHeaderAdapter) mRootView.getAdapter()).setHeaderView(mHeaderContainer);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChange();
        }
    }

    /**
     * True while the header row is on screen at the top of the list.
     */
    private boolean isReadyForPull() {
        // The parent check confirms the header is an attached row; canScrollVertically(-1) being
        // false means the list cannot scroll further up, that is, it is at its top.
        return mHeaderContainer.getParent() == mRootView && !mRootView.canScrollVertically(-1);
    }

    /**
     * Watches every gesture and claims it only for a downward pull at the list's top; once this
     * returns true the framework sends the rest of the gesture to onTouchEvent instead of the
     * RecyclerView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                // Only positive dy counts, so upward moves keep scrolling the list normally; the
                // slop keeps small jitters on a tap from starting a pull.
                if (!mIsBeingDragged && dy > mTouchSlop && isReadyForPull()) {
                    mLastY = event.getY();
                    mIsBeingDragged = true;
                    // Stops a reset still running from the last release so its height updates do
                    // not overwrite the new stretch.
                    if (mResetAnimator != null) {
                        mResetAnimator.cancel();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events outside a pull go to FrameLayout's own handling.
        if (!mIsBeingDragged) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getY();
                // Worked example: down at y=200, move to y=300 gives round(100 / 2) = 50, so the
                // header becomes mHeaderHeight + 50. Moving back above the down point gives 0,
                // never a negative stretch.
                int stretch = Math.max(0, Math.round((mLastY - mInitialY) / FRICTION));
                setHeaderHeight(mHeaderHeight + stretch);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                smoothResetHeader();
                return true;
            default:
                // Consumes every other action during a pull so the gesture stream keeps arriving
                // here.
                return true;
        }
    }

    /**
     * Re-setting the params, not only editing them, makes the container lay out again at the new
     * height.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        if (params != null) {
            params.height = height;
            mHeaderContainer.setLayoutParams(params);
        }
    }

    /**
     * Brings the header back to mHeaderHeight after a pull; a header already at or below that
     * height is set directly without animating.
     */
    private void smoothResetHeader() {
        int from = mHeaderContainer.getHeight();
        if (from <= mHeaderHeight) {
            setHeaderHeight(mHeaderHeight);
            return;
        }
        // Animates from the current on-screen height down to the resting height over 200 ms,
        // slowing as it ends, and is kept in a field so the next drag can cancel it.
        mResetAnimator = ValueAnimator.ofInt(from, mHeaderHeight);
        mResetAnimator.setDuration(200);
        mResetAnimator.setInterpolator(new DecelerateInterpolator());
        mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        mResetAnimator.start();
    }
}

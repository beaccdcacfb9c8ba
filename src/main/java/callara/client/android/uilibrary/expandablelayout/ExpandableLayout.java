/*
 * Stacks a header frame above a content frame in a vertical LinearLayout, and opens or closes the
 * content by animating its layout height. init inflates both frames and hides the content. show()
 * measures the content's natural height and grows it from 0, while hide() shrinks it from its
 * current height to 0. Both methods share one ValueAnimator, which is cancelled before each new
 * run, and both flip mOpened at once, so a second call in the same direction does nothing. When an
 * animation ends, the height goes back to wrap_content and the visibility is set to match the
 * direction.
 */
package callara.client.android.uilibrary.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import callara.client.android.petstar.R;

/**
 * A header that is always shown above a content part that opens and closes. The two parts are
 * inflated from the el_headerLayout and el_contentLayout attributes into frames returned by
 * getHeaderLayout() and getContentLayout(); el_duration is the open/close time in ms. The content
 * starts closed.
 */
public class ExpandableLayout extends LinearLayout {

    /**
     * Used when no attribute set supplies el_duration, including when the one-argument constructor
     * is used.
     */
    private static final int DEFAULT_DURATION = 200;

    private FrameLayout mHeaderLayout;
    private FrameLayout mContentLayout;
    private int mDuration = DEFAULT_DURATION;
    /**
     * The state being moved towards, set before the animation starts, so isOpened() is already
     * true during the opening animation.
     */
    private boolean mOpened;
    /**
     * The running animation, or null; it is kept so that a later show() or hide() can cancel it.
     */
    private ValueAnimator mAnimator;

    public ExpandableLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mHeaderLayout = new FrameLayout(context);
        mContentLayout = new FrameLayout(context);
        // Zero stands for no layout given, which skips the inflation below and leaves that frame
        // empty.
        int headerId = 0;
        int contentId = 0;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
            headerId = ta.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
            contentId = ta.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
            mDuration = ta.getInt(R.styleable.ExpandableLayout_el_duration, DEFAULT_DURATION);
            // Every value is read from the TypedArray before it is recycled here.
            ta.recycle();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (headerId != 0) {
            // With attachToRoot set to true, the inflated views go straight into the frame.
            inflater.inflate(headerId, mHeaderLayout, true);
        }
        if (contentId != 0) {
            inflater.inflate(contentId, mContentLayout, true);
        }
        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Matches mOpened, which starts false.
        mContentLayout.setVisibility(GONE);
    }

    public FrameLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Opens the content, growing it from nothing to its full height.
     */
    public void show() {
        if (mOpened) {
            return;
        }
        mOpened = true;
        // On Android, cancel() also runs the end listener, so an interrupted closing animation
        // first resets the height to wrap_content and sets GONE; the VISIBLE on the next line must
        // come after that.
        cancelAnimation();
        mContentLayout.setVisibility(VISIBLE);
        // The content is measured here because it may be GONE and never laid out. The layout's own
        // width is forced exactly when known, so wrapping text gets the height it will have;
        // otherwise the width is left free. At width 720 the spec is EXACTLY 720, and before the
        // first layout (width 0) it is UNSPECIFIED.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() > 0 ? getWidth() : 0,
                getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        // An UNSPECIFIED height lets the content report its full natural height, which is the end
        // value of the animation.
        mContentLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(0, mContentLayout.getMeasuredHeight(), true);
    }

    /**
     * Closes the content, shrinking it to nothing and then hiding it.
     */
    public void hide() {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        cancelAnimation();
        // Starts from the height of the last layout, which during an interrupted opening is the
        // partly grown height, so the content shrinks from where it is.
        animateHeight(mContentLayout.getHeight(), 0, false);
    }

    private void animateHeight(int from, int to, final boolean opening) {
        // The same params object is changed on every frame and set again, so each frame requests a
        // new layout.
        final ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                mContentLayout.setLayoutParams(params);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to wrap_content, so content that changes later keeps its full height.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mContentLayout.setLayoutParams(params);
                // Hiding waits for the end, so the content stays visible while it shrinks; when
                // opening is true it stays VISIBLE.
                mContentLayout.setVisibility(opening ? VISIBLE : GONE);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}

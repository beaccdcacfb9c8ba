/*
 * Shows a loading indicator made of two centered images, with the lower one spinning a full turn
 * every 1.2 seconds on an endless linear repeat. A single animator is created in init and then
 * started or ended from several lifecycle hooks: attach and detach, the view's own visibility,
 * window visibility, and screen on or off. Each hook mirrors only its own latest signal, so
 * whichever callback arrived last decides whether the image spins.
 */
package callara.client.android.petstar.ui.media.publicview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;

/**
 * Loading indicator: a rotating image with a fixed image centered on top.
 */
public class PetstarProgressBar extends RelativeLayout {
    /**
     * Shared by every hook below; it is created in init, so it is non-null once either constructor
     * returns.
     */
    private ObjectAnimator mObjectAnimator;

    public PetstarProgressBar(Context context) {
        super(context);
        init();
    }

    public PetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called from both constructors, so the lifecycle hooks can use the animator without a null
     * check.
     */
    private void init() {
        ImageView iv1 = new ImageView(getContext());
        iv1.setImageResource(R.drawable.petstar_progress_bar);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // RelativeLayout draws children in the order they were added, so iv1 sits underneath iv2.
        addView(iv1, layoutParams1);

        ImageView iv2 = new ImageView(getContext());
        iv2.setImageResource(R.drawable.petstar_progress_focus);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(iv2, layoutParams2);

        // Only the bottom image is animated; the top image stays still over it.
        mObjectAnimator = ObjectAnimator.ofFloat(iv1, "rotation", 0f, 360f);
        // With the linear interpolator the speed is constant: 360 degrees over 1200 ms is 0.3
        // degrees per millisecond.
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        // RESTART jumps from 360 back to 0, which is the same angle, so the loop has no visible
        // seam.
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mObjectAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() leaves the image at 360 degrees, which looks identical to the starting pose.
        mObjectAnimator.end();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE starts the spin; both INVISIBLE and GONE end it.
        if (visibility == View.VISIBLE) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Any screen state other than SCREEN_STATE_ON ends the animation until the screen reports
        // on again.
        if (screenState == View.SCREEN_STATE_ON) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }
}

/*
 * Spins the image endlessly with an infinite, linear RotateAnimation around the view's centre.
 * stop() clears it, and a new start replaces any running one.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An image that turns round its centre while start()ed (anticlockwise after startReverse()).
 */
public class RotationImageView extends ImageView {
    /**
     * One full turn takes 800 ms.
     */
    private static final long TURN_TIME = 800;

    public RotationImageView(Context context) {
        super(context);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        rotate(0, 360);
    }

    public void startReverse() {
        rotate(360, 0);
    }

    public void stop() {
        clearAnimation();
    }

    /**
     * Pivot values of 0.5 relative to the view put the axis at its centre; the linear interpolator
     * with infinite repeat keeps the speed even across every loop.
     */
    private void rotate(float from, float to) {
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(TURN_TIME);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);
    }
}

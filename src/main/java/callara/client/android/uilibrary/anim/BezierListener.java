/*
 * Positions a target view at each PointF a ValueAnimator produces and lowers its alpha as the
 * animation advances, so the view drifts along the animator's path while fading.
 */
package callara.client.android.uilibrary.anim;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;

/**
 * Moves a view along the points of a BezierEvaluator animation, fading it out as it goes.
 */
public class BezierListener implements ValueAnimator.AnimatorUpdateListener {
    private final View mTarget;

    public BezierListener(View target) {
        mTarget = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator whose evaluator yields PointF values; any other value type
        // throws ClassCastException here.
        PointF point = (PointF) animation.getAnimatedValue();
        mTarget.setX(point.x);
        mTarget.setY(point.y);
        // Alpha follows the animated fraction: at 0.25 the view is at 0.75 opacity, and at the end
        // it is fully transparent.
        mTarget.setAlpha(1 - animation.getAnimatedFraction());
    }
}

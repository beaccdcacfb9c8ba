/*
 * Gives the point on a cubic Bezier curve at fraction t, from the animator's start value to its
 * end value, bending toward the two control points given to the constructor. An animator can use
 * it to move a view along that curve.
 */
package callara.client.android.uilibrary.anim;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Points along a cubic Bezier curve from the start to the end value through two control points.
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {
    private final PointF mControl1;
    private final PointF mControl2;

    public BezierEvaluator(PointF control1, PointF control2) {
        mControl1 = control1;
        mControl2 = control2;
    }

    @Override
    public PointF evaluate(float t, PointF start, PointF end) {
        float u = 1 - t;
        // The weights u³, 3u²t, 3ut² and t³ give the start point at t = 0 and the end point at t =
        // 1. With start (0,0), controls (0,100) and (100,100), end (100,0) and t = 0.5, the
        // weights are 1/8, 3/8, 3/8 and 1/8, so x = 37.5 + 12.5 = 50 and y = 37.5 + 37.5 = 75.
        float x = u * u * u * start.x + 3 * u * u * t * mControl1.x + 3 * u * t * t * mControl2.x + t * t * t * end.x;
        float y = u * u * u * start.y + 3 * u * u * t * mControl1.y + 3 * u * t * t * mControl2.y + t * t * t * end.y;
        // A new PointF is made on every call, so each animation frame allocates one object.
        return new PointF(x, y);
    }
}

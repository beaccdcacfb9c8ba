/*
 * Draws a fixed 270-degree arc whose start angle moves forward with elapsed time, redrawing every
 * frame while the view is visible. Each onDraw moves the angle by the time since the previous
 * frame and schedules the next frame. onVisibilityChanged clears the frame time, so the wheel
 * resumes without a jump.
 */
package callara.client.android.uilibrary.materialishprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endlessly turning arc, the app's small busy indicator.
 */
public class ProgressWheel extends View {
    private static final float DEGREES_PER_SECOND = 270f;
    private static final float ARC_LENGTH = 270f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mBarWidth;
    private float mAngle;
    private long mLastTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp converted to pixels and rounded, which is 9 px at density 3.
        mBarWidth = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(0xff999999);
        mBarPaint.setStrokeWidth(mBarWidth);
    }

    public void setBarWidth(int barWidth) {
        mBarWidth = barWidth;
        mBarPaint.setStrokeWidth(barWidth);
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke, so the thick line is not clipped at the view
        // edges.
        float half = mBarWidth / 2f;
        mBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        long now = System.currentTimeMillis();
        if (mLastTime != 0) {
            // Turns 270 degrees per second whatever the frame rate: a 16 ms frame adds 16 × 270 /
            // 1000 = 4.32 degrees. The modulo keeps the angle between 0 and 360.
            mAngle = (mAngle + (now - mLastTime) * DEGREES_PER_SECOND / 1000f) % 360f;
        }
        mLastTime = now;
        // Canvas angles start at 3 o'clock, so subtracting 90 puts angle 0 at the top.
        canvas.drawArc(mBounds, mAngle - 90, ARC_LENGTH, false, mBarPaint);
        if (getVisibility() == VISIBLE) {
            // Asking for the next frame only while visible stops the loop once the view is hidden;
            // onVisibilityChanged starts it again.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Zero marks that there is no previous frame, so the time spent hidden is not added to
            // the angle.
            mLastTime = 0;
            invalidate();
        }
    }
}

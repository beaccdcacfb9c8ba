/*
 * Draws five-pointed stars side by side in equal cells, colouring each by whether its index falls
 * below the current count. setStars clamps the count and redraws; subclasses may change the two
 * protected colours.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of MAX_STARS stars, the first setStars(n) of them filled.
 */
public class StarsView extends View {
    public static final int MAX_STARS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mStars;
    protected int mFillColor = 0xffffc000;
    protected int mEmptyColor = 0xffdddddd;

    public StarsView(Context context) {
        this(context, null);
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStars(int stars) {
        // Clamped to 0..MAX_STARS, so 7 becomes 5 and -2 becomes 0.
        mStars = Math.max(0, Math.min(MAX_STARS, stars));
        invalidate();
    }

    public int getStars() {
        return mStars;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star wants a 14dp square; at density 2 that is 28 px, so a wrap_content view asks
        // for 140 px of width plus padding.
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * MAX_STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MAX_STARS;
        // The radius fits the smaller of the cell width and the inner height, taking 90 percent of
        // it to leave a margin; a 28 px cell with 28 px of height gives 12.6 px.
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f * 0.9f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < MAX_STARS; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            mPath.reset();
            for (int p = 0; p < 10; p++) {
                // Ten points, starting straight up and spaced 36 degrees apart. Even points are
                // the tips at full radius; odd points are the inner corners at 45 percent of it.
                double angle = Math.PI / 2 + p * Math.PI / 5;
                float r = p % 2 == 0 ? radius : radius * 0.45f;
                float x = cx + (float) (r * Math.cos(angle));
                // Minus because canvas y grows downward, so the first point lands above the
                // centre.
                float y = cy - (float) (r * Math.sin(angle));
                if (p == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            mPaint.setColor(i < mStars ? mFillColor : mEmptyColor);
            canvas.drawPath(mPath, mPaint);
        }
    }
}

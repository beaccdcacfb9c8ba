/*
 * Draws a single vertical line down the drawable's bounds at a fixed distance from their left
 * edge, sized from the screen density at construction. draw reads getBounds every time, so a
 * change of bounds moves and stretches the line with no recomputation.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background with one thin vertical line from top to bottom, the time line of a record list.
 * The line sits 24dp from the left edge and is 1dp wide.
 */
public class LineDrawable extends Drawable {

    private static final int LINE_COLOR = 0xffe7e7e7;
    private static final int LINE_LEFT_DP = 24;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineLeft;

    public LineDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the line sits 48 pixels in; the offset is not updated if the density
        // changes later.
        mLineLeft = LINE_LEFT_DP * density;
        mPaint.setColor(LINE_COLOR);
        // The stroke is one dp but never under one pixel: density 2 gives 2 px, density 0.75 gives
        // 1 px.
        mPaint.setStrokeWidth(Math.max(1f, density));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float x = bounds.left + mLineLeft;
        canvas.drawLine(x, bounds.top, x, bounds.bottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent since everything but the line is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}

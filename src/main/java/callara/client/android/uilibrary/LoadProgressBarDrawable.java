package callara.client.android.uilibrary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fresco progress-bar image: a ring in the middle of the bounds whose arc follows the load level
 * (0..10000). Nothing is drawn before loading starts or once it is complete.
 */
public class LoadProgressBarDrawable extends Drawable {
    private static final int MAX_LEVEL = 10000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mColor = 0xFF888888;
    private int mAlpha = 255;

    public LoadProgressBarDrawable() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        if (mColor != color) {
            mColor = color;
            invalidateSelf();
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        if (level <= 0 || level >= MAX_LEVEL) {
            return;
        }
        Rect bounds = getBounds();
        // The ring is a sixth of the shorter side across, with a stroke a tenth of that.
        float size = Math.min(bounds.width(), bounds.height()) / 6f;
        float stroke = Math.max(2f, size / 10f);
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = size / 2f;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStrokeWidth(stroke);

        // faint full ring behind the progress arc
        int alpha = Color.alpha(mColor) * mAlpha / 255;
        mPaint.setColor(mColor);
        mPaint.setAlpha(alpha / 4);
        canvas.drawOval(mArcRect, mPaint);

        mPaint.setAlpha(alpha);
        canvas.drawArc(mArcRect, -90, 360f * level / MAX_LEVEL, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

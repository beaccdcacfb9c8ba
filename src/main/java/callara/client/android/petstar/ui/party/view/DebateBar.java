/*
 * Draws a rounded bar split at a fraction of its width: the red right colour fills the whole bar,
 * then the blue left colour is drawn over it, clipped to the split. A progress below zero means no
 * data and draws one grey bar. Each setter stores its value and invalidates, so the next onDraw
 * picks it up.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bar of a two-sided debate: the left (support, blue) share against the right (oppose, red)
 * share. With no progress both halves are grey; an ended debate is drawn paler.
 */
public class DebateBar extends View {

    private static final int COLOR_LEFT = Color.parseColor("#5b9dff");
    private static final int COLOR_RIGHT = Color.parseColor("#f6708a");
    private static final int COLOR_EMPTY = Color.parseColor("#e5e5e5");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * -1 marks no data. setLeftProgress clamps any other value to 0 through 1, so only noProgress
     * brings the grey bar back.
     */
    private float mLeftProgress = -1f;
    private boolean isEnd;

    public DebateBar(Context context) {
        this(context, null);
    }

    public DebateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Share of the left side, 0 to 1.
     */
    public void setLeftProgress(float progress) {
        // For example, 1.4 becomes 1 and -0.2 becomes 0.
        mLeftProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void noProgress() {
        mLeftProgress = -1f;
        invalidate();
    }

    /**
     * An ended debate is drawn with half transparency.
     */
    public void setDrawable(boolean end) {
        isEnd = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // A corner radius of half the height gives fully round ends.
        float radius = height / 2f;
        int alpha = isEnd ? 128 : 255;
        // setColor also sets full alpha, so the grey bar ignores the ended state; that is why
        // setAlpha follows each setColor below.
        if (mLeftProgress < 0) {
            mPaint.setColor(COLOR_EMPTY);
            mRect.set(0, 0, width, height);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            return;
        }
        // For example, a width of 200 with progress 0.3 puts the split at 60 px.
        float split = width * mLeftProgress;
        // Right side first, the left drawn over it up to the split.
        mPaint.setColor(COLOR_RIGHT);
        mPaint.setAlpha(alpha);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (split > 0) {
            mPaint.setColor(COLOR_LEFT);
            mPaint.setAlpha(alpha);
            canvas.save();
            // Clipping the whole rounded shape keeps the left end round while the split edge stays
            // straight.
            canvas.clipRect(0, 0, split, height);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            canvas.restore();
        }
    }
}

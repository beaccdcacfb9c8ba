/*
 * The two Property objects let an animator drive the outer and inner progress values; each setter
 * stores its value and invalidates. onDraw repaints the whole burst into an offscreen bitmap that
 * is created again in onSizeChanged. It paints filled circles from the largest to the smallest,
 * then draws a CLEAR circle in the middle. Because the erase happens on this private bitmap, it
 * leaves transparent pixels only there, and the bitmap is then drawn onto the view's canvas.
 */
package callara.client.android.petstar.ui.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

/**
 * The burst behind a Me-tab button: a ring of colour shades grows from the centre (outer
 * progress) and is then hollowed out from the centre (inner progress). Both progresses run from
 * 0 to 1; at 0 nothing shows.
 */
public class CircleShadowView extends View {

    /**
     * The property name matches the getter and setter pair below.
     */
    public static final Property<CircleShadowView, Float> OUTER_CIRCLE_RADIUS_PROGRESS =
            new Property<CircleShadowView, Float>(Float.class, "outerCircleRadiusProgress") {
                @Override
                public Float get(CircleShadowView object) {
                    return object.getOuterCircleRadiusProgress();
                }

                @Override
                public void set(CircleShadowView object, Float value) {
                    object.setOuterCircleRadiusProgress(value);
                }
            };

    public static final Property<CircleShadowView, Float> INNER_CIRCLE_RADIUS_PROGRESS =
            new Property<CircleShadowView, Float>(Float.class, "innerCircleRadiusProgress") {
                @Override
                public Float get(CircleShadowView object) {
                    return object.getInnerCircleRadiusProgress();
                }

                @Override
                public void set(CircleShadowView object, Float value) {
                    object.setInnerCircleRadiusProgress(value);
                }
            };

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults to one light grey so onDraw always has at least one colour.
     */
    private int[] mColors = new int[]{Color.LTGRAY};
    private float mOuterCircleRadiusProgress;
    private float mInnerCircleRadiusProgress;
    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;

    public CircleShadowView(Context context) {
        this(context, null);
    }

    public CircleShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Shades from the darkest (outside) to the lightest (centre).
     */
    public void setColor(int[] colors) {
        // A null or empty array is ignored and the previous colours stay, so onDraw never divides
        // by a zero length.
        if (colors != null && colors.length > 0) {
            mColors = colors;
            invalidate();
        }
    }

    public float getOuterCircleRadiusProgress() {
        return mOuterCircleRadiusProgress;
    }

    /**
     * The value is not clamped; a progress above 1 draws past the largest circle that fits, and
     * the bitmap edges cut it off.
     */
    public void setOuterCircleRadiusProgress(float progress) {
        mOuterCircleRadiusProgress = progress;
        invalidate();
    }

    public float getInnerCircleRadiusProgress() {
        return mInnerCircleRadiusProgress;
    }

    public void setInnerCircleRadiusProgress(float progress) {
        mInnerCircleRadiusProgress = progress;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the previous bitmap, or none; onDraw draws nothing without one.
        if (w > 0 && h > 0) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mOuterCircleRadiusProgress <= 0) {
            return;
        }
        // Wipes the previous frame from the reused bitmap.
        mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The burst fits within the shorter side of the view.
        float maxRadius = Math.min(cx, cy);
        float outer = maxRadius * mOuterCircleRadiusProgress;
        // Rings from outside in, each a lighter shade.
        for (int i = 0; i < mColors.length; i++) {
            mCirclePaint.setColor(mColors[i]);
            // e.g. three colours and outer = 60: radii 60, 40 and 20, each smaller circle painted
            // over the larger one before it.
            mBitmapCanvas.drawCircle(cx, cy, outer * (mColors.length - i) / mColors.length, mCirclePaint);
        }
        if (mInnerCircleRadiusProgress > 0) {
            // The erase radius scales maxRadius, not outer; e.g. an inner progress of 1 clears the
            // full circle and hides the burst.
            mBitmapCanvas.drawCircle(cx, cy, maxRadius * mInnerCircleRadiusProgress, mErasePaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }
}

/*
 * Draws one sticker bitmap, with optional fitted text, through a single matrix that holds all of
 * its translation, scale and rotation; the mirror is kept apart in isFlipped and applied only
 * while drawing. Placement is lazy: the first draw or zoom after the view has a size centres the
 * bitmap, and setWaterMark resets it so that a new bitmap is placed again. Touches are mapped back
 * through the inverse matrix to test hits on the body, while the corner controls sit at the mapped
 * bitmap corners. Focusability doubles as the switch that shows the controls, which is why
 * setFocusable redraws.
 */
package callara.client.android.petstar.ui.media.photo.singlefinger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker or text bubble laid over a photo, moved with one finger. When focused it shows four
 * controller buttons at its corners: delete (top left), flip (top right), input (bottom left, only
 * for bubbles) and zoom/rotate (bottom right). The view fills its parent and draws the sticker
 * through a matrix.
 */
public class StickerView extends View {

    public interface OnStickerListener {
        void onTouch(StickerView sticker);

        void onDelete(StickerView sticker);

        void onInput(StickerView sticker);
    }

    /**
     * Touch state, set on ACTION_DOWN and cleared on up or cancel; move events act on it.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    // Smallest allowed width of the sticker on screen, in pixels.
    private static final float MIN_WIDTH = 40f;

    /**
     * Maps bitmap pixels to view pixels; moves, zooms and rotations all build up here through post
     * calls.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap mSourceBitmap;
    private Bitmap mZoomBitmap;
    private Bitmap mDeleteBitmap;
    private Bitmap mFlipBitmap;
    private Bitmap mInputBitmap;

    private String mText;
    private int mInsetTop;
    private int mInsetLeft;
    private int mInsetBottom;
    private int mInsetRight;
    /**
     * When false, the input control is neither drawn nor hit-tested.
     */
    private boolean isShowInputController = true;
    private boolean isFlipped;
    /**
     * False until placeIfNeeded has centred the bitmap in the view.
     */
    private boolean isPlaced;

    private OnStickerListener mListener;
    private int mMode = MODE_NONE;
    private final PointF mLastPoint = new PointF();
    /**
     * The finger's distance and angle from the sticker centre at the last zoom step; each move
     * applies only the change since then.
     */
    private float mLastDistance;
    private float mLastAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2f);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // Focusability decides whether the frame and corner controls are drawn.
        setFocusable(true);
    }

    public void initControllerButton(Bitmap zoom, Bitmap delete, Bitmap flip, Bitmap input) {
        mZoomBitmap = zoom;
        mDeleteBitmap = delete;
        mFlipBitmap = flip;
        mInputBitmap = input;
        invalidate();
    }

    public void setOnStickerListener(OnStickerListener listener) {
        mListener = listener;
    }

    /**
     * Sets the sticker bitmap. For a bubble, text is drawn inside the bitmap within the given
     * insets (in bitmap pixels) with the fill colour and an optional outline.
     */
    public void setWaterMark(Bitmap bitmap, String text, int textColor, int strokeWidth, int strokeColor,
                             int insetTop, int insetLeft, int insetBottom, int insetRight) {
        mSourceBitmap = bitmap;
        mText = text;
        mTextPaint.setColor(textColor);
        mStrokePaint.setColor(strokeColor);
        mStrokePaint.setStrokeWidth(strokeWidth);
        mInsetTop = insetTop;
        mInsetLeft = insetLeft;
        mInsetBottom = insetBottom;
        mInsetRight = insetRight;
        // Resetting the matrix and isPlaced drops any earlier move, zoom and rotation, so the next
        // draw centres the new bitmap at its own size.
        isPlaced = false;
        mMatrix.reset();
        invalidate();
    }

    public void setShowInputController(boolean show) {
        isShowInputController = show;
        invalidate();
    }

    public Bitmap getSourceBitmap() {
        return mSourceBitmap;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    /**
     * Scales the sticker around its centre.
     */
    public void zoom(float scale) {
        if (mSourceBitmap == null) {
            return;
        }
        if (!isPlaced && getWidth() == 0) {
            // Not laid out yet: apply once the size is known.
            final float pending = scale;
            post(new Runnable() {
                @Override
                public void run() {
                    zoom(pending);
                }
            });
            return;
        }
        // Placing first makes the scale act around the centred position: a 100x50 bitmap in a
        // 400x400 view sits at (150, 175) with its centre at (200, 200), so zoom(2) spans (100,
        // 150) to (300, 250).
        placeIfNeeded();
        PointF center = getCenter();
        mMatrix.postScale(scale, scale, center.x, center.y);
        invalidate();
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // Redraws because focusability decides whether the controls are drawn.
        invalidate();
    }

    private void placeIfNeeded() {
        // setTranslate replaces whatever the matrix held before.
        if (!isPlaced && mSourceBitmap != null && getWidth() > 0) {
            // Starts centred in the view.
            mMatrix.setTranslate((getWidth() - mSourceBitmap.getWidth()) / 2f,
                    (getHeight() - mSourceBitmap.getHeight()) / 2f);
            isPlaced = true;
        }
    }

    /**
     * Returns x,y pairs for the bitmap's top-left, top-right, bottom-left and bottom-right corners
     * (indices 0-1, 2-3, 4-5, 6-7) in view space; the flip is not in the matrix, so a flipped
     * sticker keeps its controls at the same corners.
     */
    private float[] getCorners() {
        float w = mSourceBitmap.getWidth();
        float h = mSourceBitmap.getHeight();
        float[] points = new float[]{0, 0, w, 0, 0, h, w, h};
        mMatrix.mapPoints(points);
        return points;
    }

    private PointF getCenter() {
        float[] c = new float[]{mSourceBitmap.getWidth() / 2f, mSourceBitmap.getHeight() / 2f};
        mMatrix.mapPoints(c);
        return new PointF(c[0], c[1]);
    }

    private boolean showControllers() {
        return isFocusable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSourceBitmap == null || mSourceBitmap.isRecycled()) {
            return;
        }
        // Placement is done here too, because the view may get its size only after setWaterMark.
        placeIfNeeded();
        canvas.save();
        canvas.concat(mMatrix);
        // Mirrors about the bitmap's vertical centre line in bitmap space; it is undone before the
        // text, so the text is never mirrored.
        if (isFlipped) {
            canvas.scale(-1, 1, mSourceBitmap.getWidth() / 2f, 0);
        }
        canvas.drawBitmap(mSourceBitmap, 0, 0, mPaint);
        if (isFlipped) {
            canvas.scale(-1, 1, mSourceBitmap.getWidth() / 2f, 0);
        }
        drawText(canvas);
        canvas.restore();

        if (showControllers()) {
            // The frame and controls are drawn after restore, in view space, so they keep their
            // on-screen size at any zoom.
            float[] p = getCorners();
            canvas.drawLine(p[0], p[1], p[2], p[3], mBorderPaint);
            canvas.drawLine(p[2], p[3], p[6], p[7], mBorderPaint);
            canvas.drawLine(p[6], p[7], p[4], p[5], mBorderPaint);
            canvas.drawLine(p[4], p[5], p[0], p[1], mBorderPaint);
            drawController(canvas, mDeleteBitmap, p[0], p[1]);
            drawController(canvas, mFlipBitmap, p[2], p[3]);
            if (isShowInputController) {
                drawController(canvas, mInputBitmap, p[4], p[5]);
            }
            drawController(canvas, mZoomBitmap, p[6], p[7]);
        }
    }

    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        // The text box is the bitmap minus the insets, in bitmap pixels, and it is drawn under the
        // matrix, so the text scales and rotates with the sticker.
        RectF box = new RectF(mInsetLeft, mInsetTop, mSourceBitmap.getWidth() - mInsetRight,
                mSourceBitmap.getHeight() - mInsetBottom);
        if (box.width() <= 0 || box.height() <= 0) {
            return;
        }
        // The text size is chosen so one line fits the box.
        float size = box.height() * 0.6f;
        mTextPaint.setTextSize(size);
        float textWidth = mTextPaint.measureText(mText);
        // Starts at 60% of the box height and shrinks in proportion to the overflow: a box 50
        // pixels high and 100 wide starts at size 30, and if the text then measures 150, the size
        // becomes 30 * 100 / 150 = 20.
        if (textWidth > box.width()) {
            size = size * box.width() / textWidth;
            mTextPaint.setTextSize(size);
            textWidth = mTextPaint.measureText(mText);
        }
        mStrokePaint.setTextSize(size);
        float x = box.centerX() - textWidth / 2f;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent puts the middle of the
        // glyphs on the box centre.
        float y = box.centerY() - (fm.ascent + fm.descent) / 2f;
        // The outline is drawn first, so the fill covers its inner half.
        if (mStrokePaint.getStrokeWidth() > 0) {
            canvas.drawText(mText, x, y, mStrokePaint);
        }
        canvas.drawText(mText, x, y, mTextPaint);
    }

    private void drawController(Canvas canvas, Bitmap bitmap, float x, float y) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Each control is centred on its corner.
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, null);
        }
    }

    private boolean hitController(Bitmap bitmap, float cx, float cy, float x, float y) {
        // The hit square reaches half the larger bitmap side each way; without a bitmap it reaches
        // 24 pixels each way.
        float half = bitmap != null ? Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2f : 24f;
        return Math.abs(x - cx) <= half && Math.abs(y - cy) <= half;
    }

    private boolean isInSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted counts as a miss.
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        float[] pt = new float[]{x, y};
        // Maps the touch back into bitmap pixels, so the test follows rotation and scale exactly
        // rather than using a bounding box.
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= mSourceBitmap.getWidth() && pt[1] <= mSourceBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap, or while the view is not visible, touches pass through to the views
        // below.
        if (mSourceBitmap == null || getVisibility() != VISIBLE) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = getCorners();
                // Controls are tested only while shown, before the body, and in the order delete,
                // flip, input, zoom, so where hit squares overlap the earlier one wins.
                if (showControllers()) {
                    if (hitController(mDeleteBitmap, p[0], p[1], x, y)) {
                        if (mListener != null) {
                            mListener.onDelete(this);
                        }
                        return true;
                    }
                    if (hitController(mFlipBitmap, p[2], p[3], x, y)) {
                        isFlipped = !isFlipped;
                        invalidate();
                        return true;
                    }
                    if (isShowInputController && hitController(mInputBitmap, p[4], p[5], x, y)) {
                        if (mListener != null) {
                            mListener.onInput(this);
                        }
                        return true;
                    }
                    if (hitController(mZoomBitmap, p[6], p[7], x, y)) {
                        // The zoom drag records its starting distance and angle from the centre
                        // and makes no listener call.
                        PointF c = getCenter();
                        mMode = MODE_ZOOM;
                        mLastDistance = distance(c.x, c.y, x, y);
                        mLastAngle = angle(c.x, c.y, x, y);
                        return true;
                    }
                }
                if (!isInSticker(x, y)) {
                    // Lets the touch fall to the stickers and layout below.
                    return false;
                }
                mMode = MODE_DRAG;
                mLastPoint.set(x, y);
                if (mListener != null) {
                    mListener.onTouch(this);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    // Moves by the finger's change since the last event, so the sticker keeps its
                    // offset from the finger.
                    mMatrix.postTranslate(x - mLastPoint.x, y - mLastPoint.y);
                    mLastPoint.set(x, y);
                    invalidate();
                } else if (mMode == MODE_ZOOM) {
                    PointF c = getCenter();
                    float d = distance(c.x, c.y, x, y);
                    float a = angle(c.x, c.y, x, y);
                    if (mLastDistance > 0) {
                        // The scale is the ratio of the new distance to the last: a finger going
                        // from 100 to 120 pixels from the centre scales by 1.2. When the top edge
                        // would drop below MIN_WIDTH, the step is skipped and mLastDistance is
                        // kept, so later steps are measured from the last accepted distance.
                        float scale = d / mLastDistance;
                        float[] p = getCorners();
                        float width = distance(p[0], p[1], p[2], p[3]);
                        if (width * scale >= MIN_WIDTH) {
                            mMatrix.postScale(scale, scale, c.x, c.y);
                            mLastDistance = d;
                        }
                    }
                    // Rotation follows the change in the finger's angle around the centre and is
                    // applied on every move, even when the scale step was skipped.
                    mMatrix.postRotate(a - mLastAngle, c.x, c.y);
                    mLastAngle = a;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only during a drag or
                // zoom.
                return mMode != MODE_NONE;
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Degrees from -180 to 180 with y pointing down, as postRotate expects; a jump across ±180
     * gives a difference near 360, which rotates to almost the same place.
     */
    private static float angle(float cx, float cy, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }
}

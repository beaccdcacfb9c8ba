/*
 * Lets the user pick a rectangle of a bitmap in view coordinates and maps it back to bitmap
 * pixels. layoutImage fits the bitmap into the padded view with a uniform scale and records where
 * it landed in mImageRect; resetFrame then places mFrameRect inside that rect with the mode's
 * ratio. Touches move or resize mFrameRect, always clamped to mImageRect, and onDraw dims the
 * image around it. getCroppedBitmap divides the frame's offset from mImageRect by the same scale
 * to get source pixels. Any change of bitmap, size or mode goes through resetFrame, so the frame
 * is rebuilt and earlier edits by the user are lost.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted in the view with a crop frame over it. The frame is moved by dragging
 * inside it and resized by dragging a corner; in a fixed-ratio mode it keeps its ratio. The area
 * outside the frame is dimmed. getCroppedBitmap() cuts the framed part out of the bitmap at its
 * own resolution; in CIRCLE mode the part outside the circle is transparent.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        /** Any frame shape. */
        RATIO_FREE,
        /** A square frame with a circle inside it. */
        CIRCLE,
        /** A frame with the ratio given to setCustomRatio. */
        RATIO_CUSTOM
    }

    private static final int OVERLAY_COLOR = 0xaa000000;
    private static final int FRAME_COLOR = 0xffffffff;

    /**
     * Which part of the frame the current gesture grabbed. It is set on press and cleared on
     * release.
     */
    private enum TouchArea { NONE, CENTER, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM }

    private Bitmap mBitmap;
    private CropMode mCropMode = CropMode.RATIO_FREE;
    private int mRatioX = 1;
    private int mRatioY = 1;
    private final Matrix mMatrix = new Matrix();
    /**
     * Where the scaled bitmap sits, in view coordinates including padding. It is empty without a
     * bitmap or a size.
     */
    private final RectF mImageRect = new RectF();
    /**
     * The crop frame in view coordinates, kept inside mImageRect.
     */
    private final RectF mFrameRect = new RectF();
    private final Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the side of the square around each corner that counts as grabbing that corner.
     */
    private final float mTouchPadding;
    /**
     * Smallest frame side while resizing, unless the image itself is smaller.
     */
    private final float mMinFrameSize;
    private TouchArea mTouchArea = TouchArea.NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scaling makes ImageView draw the bitmap with the matrix built in layoutImage, so
        // the drawn image matches mImageRect.
        super.setScaleType(ScaleType.MATRIX);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchPadding = 24 * density;
        mMinFrameSize = 50 * density;
        mOverlayPaint.setColor(OVERLAY_COLOR);
        mFramePaint.setColor(FRAME_COLOR);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(Math.max(1f, density));
    }

    public void setCropMode(CropMode mode) {
        if (mode == null) {
            return;
        }
        mCropMode = mode;
        resetFrame();
    }

    /**
     * Fixes the frame to ratioX:ratioY (both at least 1).
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        // Values below 1 become 1, so 0:5 becomes 1:5 and getRatio never divides by zero.
        mRatioX = Math.max(1, ratioX);
        mRatioY = Math.max(1, ratioY);
        mCropMode = CropMode.RATIO_CUSTOM;
        resetFrame();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        // The bitmap is laid out at once. Before the view has a size, the rects stay empty until
        // onSizeChanged.
        layoutImage();
    }

    /**
     * The framed part of the bitmap, or null without a bitmap or frame.
     */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null || mBitmap.isRecycled() || mFrameRect.isEmpty() || mImageRect.isEmpty()) {
            return null;
        }
        // One scale serves both axes because layoutImage scales uniformly. E.g. a 1000 px wide
        // bitmap shown 500 px wide gives 0.5, so a frame starting 50 px right of the image's left
        // edge starts at source x 100.
        float scale = mImageRect.width() / mBitmap.getWidth();
        Rect src = new Rect(
                Math.round((mFrameRect.left - mImageRect.left) / scale),
                Math.round((mFrameRect.top - mImageRect.top) / scale),
                Math.round((mFrameRect.right - mImageRect.left) / scale),
                Math.round((mFrameRect.bottom - mImageRect.top) / scale));
        // Clips any rounding overshoot to the bitmap's bounds. No overlap, or nothing left after
        // clipping, gives null.
        if (!src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || src.isEmpty()) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
        if (mCropMode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The oval is drawn first as a mask. SRC_IN then keeps the bitmap's pixels only where the
        // oval is, leaving the corners transparent.
        canvas.drawOval(new RectF(0, 0, src.width(), src.height()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        // createBitmap can hand back the source itself when the region covers the whole bitmap.
        // That bitmap must not be recycled, as the view still shows it.
        if (cropped != mBitmap) {
            cropped.recycle();
        }
        return circle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the bitmap in the view, centred, and puts the frame over it afresh.
     */
    private void layoutImage() {
        mImageRect.setEmpty();
        mMatrix.reset();
        // The content box excludes padding. A zero or negative box leaves the image unlaid and the
        // frame empty.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap != null && viewWidth > 0 && viewHeight > 0 && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
            // A uniform fit-inside scale, centred. E.g. a 400x300 content box and an 800x400
            // bitmap: scale min(0.5, 0.75) = 0.5, image 400x200, top offset (300 - 200) / 2 = 50.
            float scale = Math.min((float) viewWidth / mBitmap.getWidth(), (float) viewHeight / mBitmap.getHeight());
            float left = getPaddingLeft() + (viewWidth - mBitmap.getWidth() * scale) / 2f;
            float top = getPaddingTop() + (viewHeight - mBitmap.getHeight() * scale) / 2f;
            mMatrix.postScale(scale, scale);
            // ImageView applies the matrix inside its padding, so the translation leaves padding
            // out while mImageRect keeps it in.
            mMatrix.postTranslate(left - getPaddingLeft(), top - getPaddingTop());
            mImageRect.set(left, top, left + mBitmap.getWidth() * scale, top + mBitmap.getHeight() * scale);
        }
        setImageMatrix(mMatrix);
        resetFrame();
    }

    /**
     * The frame ratio width / height, or 0 when free.
     */
    private float getRatio() {
        // A ratio of 0 tells resetFrame and resizeFrame to apply no ratio.
        switch (mCropMode) {
            case CIRCLE:
                return 1f;
            case RATIO_CUSTOM:
                return (float) mRatioX / mRatioY;
            default:
                return 0f;
        }
    }

    /**
     * The largest frame of the mode's ratio centred in the image, or the whole image when free.
     */
    private void resetFrame() {
        if (mImageRect.isEmpty()) {
            mFrameRect.setEmpty();
            invalidate();
            return;
        }
        float ratio = getRatio();
        float width = mImageRect.width();
        float height = mImageRect.height();
        if (ratio > 0) {
            // The side that is too long for the ratio is cut. E.g. a 400x200 image in CIRCLE mode:
            // 2 > 1, so width becomes 200 and the frame is a centred 200x200 square.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float cx = mImageRect.centerX();
        float cy = mImageRect.centerY();
        mFrameRect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrameRect.isEmpty()) {
            return;
        }
        Path frame = new Path();
        if (mCropMode == CropMode.CIRCLE) {
            frame.addOval(mFrameRect, Path.Direction.CW);
        } else {
            frame.addRect(mFrameRect, Path.Direction.CW);
        }
        canvas.save();
        // DIFFERENCE clips out the frame, so the overlay darkens the image only around it.
        canvas.clipPath(frame, Region.Op.DIFFERENCE);
        canvas.drawRect(mImageRect, mOverlayPaint);
        canvas.restore();
        canvas.drawPath(frame, mFramePaint);
        // In circle mode the bounding square is outlined too, showing the corners that can be
        // dragged.
        if (mCropMode == CropMode.CIRCLE) {
            canvas.drawRect(mFrameRect, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFrameRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchArea = touchAreaAt(x, y);
                mLastX = x;
                mLastY = y;
                // Once the frame is grabbed, parents such as scroll views are asked not to take
                // over the drag.
                if (mTouchArea != TouchArea.NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A press outside the frame is not consumed, so the rest of the gesture is not
                // delivered here.
                return mTouchArea != TouchArea.NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTouchArea == TouchArea.CENTER) {
                    // Moves are applied as deltas since the last event, and moveFrame may shorten
                    // them at the image edge.
                    moveFrame(x - mLastX, y - mLastY);
                } else if (mTouchArea != TouchArea.NONE) {
                    resizeFrame(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchArea = TouchArea.NONE;
                return true;
            default:
                return true;
        }
    }

    private TouchArea touchAreaAt(float x, float y) {
        // Corners are tested before the inside, so a press near a corner resizes rather than
        // moves. On a small frame the corner boxes overlap, and the first match in this order
        // wins.
        if (near(x, y, mFrameRect.left, mFrameRect.top)) {
            return TouchArea.LEFT_TOP;
        } else if (near(x, y, mFrameRect.right, mFrameRect.top)) {
            return TouchArea.RIGHT_TOP;
        } else if (near(x, y, mFrameRect.left, mFrameRect.bottom)) {
            return TouchArea.LEFT_BOTTOM;
        } else if (near(x, y, mFrameRect.right, mFrameRect.bottom)) {
            return TouchArea.RIGHT_BOTTOM;
        } else if (mFrameRect.contains(x, y)) {
            return TouchArea.CENTER;
        }
        return TouchArea.NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        // A square hit box with side 2 * mTouchPadding, centred on the corner.
        return Math.abs(x - px) <= mTouchPadding && Math.abs(y - py) <= mTouchPadding;
    }

    /**
     * Moves the frame by (dx, dy), keeping it inside the image.
     */
    private void moveFrame(float dx, float dy) {
        // Each delta is clamped between the gaps to the image edges. E.g. image left 10 and frame
        // left 20: dx -30 becomes -10, so the frame stops on the edge.
        dx = Math.max(mImageRect.left - mFrameRect.left, Math.min(mImageRect.right - mFrameRect.right, dx));
        dy = Math.max(mImageRect.top - mFrameRect.top, Math.min(mImageRect.bottom - mFrameRect.bottom, dy));
        mFrameRect.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays; the frame keeps the
     * mode's ratio, a minimum size and stays inside the image.
     */
    private void resizeFrame(float x, float y) {
        boolean left = mTouchArea == TouchArea.LEFT_TOP || mTouchArea == TouchArea.LEFT_BOTTOM;
        boolean top = mTouchArea == TouchArea.LEFT_TOP || mTouchArea == TouchArea.RIGHT_TOP;
        float anchorX = left ? mFrameRect.right : mFrameRect.left;
        float anchorY = top ? mFrameRect.bottom : mFrameRect.top;
        // Room from the anchor to the image edge on the dragged side.
        float maxWidth = left ? anchorX - mImageRect.left : mImageRect.right - anchorX;
        float maxHeight = top ? anchorY - mImageRect.top : mImageRect.bottom - anchorY;
        float minSize = Math.min(mMinFrameSize, Math.min(mImageRect.width(), mImageRect.height()));
        // The distance is taken as an absolute value, so dragging past the anchor still grows the
        // frame on its original side instead of flipping it.
        float width = Math.max(minSize, Math.min(maxWidth, Math.abs(anchorX - x)));
        float height = Math.max(minSize, Math.min(maxHeight, Math.abs(anchorY - y)));
        float ratio = getRatio();
        if (ratio > 0) {
            // The smaller side wins, so the frame with its ratio still fits.
            if (width / ratio > height) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
            // Fitting to the ratio can push one side past the image edge. Each check brings that
            // side back and scales the other side to match.
            if (width > maxWidth) {
                width = maxWidth;
                height = width / ratio;
            }
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        float newLeft = left ? anchorX - width : anchorX;
        float newTop = top ? anchorY - height : anchorY;
        mFrameRect.set(newLeft, newTop, newLeft + width, newTop + height);
    }
}

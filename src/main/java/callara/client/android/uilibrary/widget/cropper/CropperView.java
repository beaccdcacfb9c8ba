/*
 * Lets the user frame a bitmap by dragging and pinching, then cuts out the framed part at the
 * source's resolution. Every change goes through one matrix, mMatrix. A new bitmap is centred at
 * the fill scale right away, or once onSizeChanged runs if the view has no size yet. The gesture
 * listeners post scales and translations onto the matrix, and applyMatrix then pulls the image
 * back over the view and hands the matrix to ImageView. getCroppedBitmap inverts that same matrix
 * through the static makeCroppedBitmap, which callers can also use with a saved matrix and source.
 */
package callara.client.android.uilibrary.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import callara.client.android.utils.LogUtils;

/**
 * Shows a bitmap that the user moves and pinch-zooms inside the view; the part inside the view is
 * the crop. The zoom stays between the minimum zoom (or, when that is 0, the scale that fits the
 * whole image) and maxZoom times the scale that fills the view. The image matrix maps bitmap
 * pixels to view pixels and can be saved and set back.
 */
public class CropperView extends ImageView {

    private static final String TAG = "CropperView";
    /**
     * Turns on a log line for each crop made by makeCroppedBitmap.
     */
    private static boolean sDebug;

    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch buffer for reading the matrix, reused so that each gesture step allocates nothing.
     */
    private final float[] mValues = new float[9];
    private float mMinZoom;
    private float mMaxZoom = 4f;
    private boolean mMakeSquare;
    private int mPaddingColor = Color.WHITE;
    private boolean mPreScaling;
    private float mPreScale = 1f;
    /**
     * Set when a bitmap arrives before the view is measured, so that onSizeChanged places it
     * later; setImageMatrix clears it so a restored matrix is not overwritten.
     */
    private boolean mNeedsPlacing;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies the image matrix only in MATRIX mode; any other scale type would
        // ignore mMatrix.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mBitmap == null) {
                    return false;
                }
                float scale = getScale();
                // Clamps the resulting zoom, not the factor: at scale 0.5 with factor 1.5 and a
                // maximum of 0.6, target is 0.6, so the matrix is scaled by 1.2 about the fingers'
                // focus.
                float target = Math.max(getMinScale(), Math.min(getMaxScale(), scale * detector.getScaleFactor()));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch so that one gesture does not both scale and pan
                // the image.
                if (mBitmap == null || mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the last position minus the new one, so the image
                // moves by their negation to follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        // A previous image's matrix must not carry over, and this also holds when the bitmap is
        // null.
        mMatrix.reset();
        if (bitmap != null) {
            if (getWidth() > 0 && getHeight() > 0) {
                cropToCenter();
            } else {
                mNeedsPlacing = true;
            }
        }
    }

    /**
     * Sets the bitmap-to-view matrix, for example one saved from getImageMatrix().
     */
    @Override
    public void setImageMatrix(Matrix matrix) {
        mMatrix.set(matrix);
        mNeedsPlacing = false;
        super.setImageMatrix(mMatrix);
    }

    @Override
    public Matrix getImageMatrix() {
        // A copy, so a caller can keep it for setImageMatrix and later gestures do not change it.
        return new Matrix(mMatrix);
    }

    /**
     * Scales the image to fill the view and centres it.
     */
    public void cropToCenter() {
        placeCentered(getFillScale());
    }

    /**
     * Scales the image down to the minimum zoom, the whole image when that is 0, and centres it.
     */
    public void fitToCenter() {
        placeCentered(getMinScale());
    }

    public float getMinZoom() {
        return mMinZoom;
    }

    public void setMinZoom(float minZoom) {
        // Negative values become 0, which getMinScale reads as fitting the whole image.
        mMinZoom = Math.max(0, minZoom);
    }

    /**
     * The largest zoom as a multiple of the scale that fills the view.
     */
    public void setMaxZoom(float maxZoom) {
        // At least 1, so the largest zoom never falls below the fill scale.
        mMaxZoom = Math.max(1f, maxZoom);
    }

    public boolean isMakeSquare() {
        return mMakeSquare;
    }

    /**
     * When true, the cropped bitmap keeps the view's whole area and fills the part beside the
     * image with the padding colour.
     */
    public void setMakeSquare(boolean makeSquare) {
        mMakeSquare = makeSquare;
    }

    public int getPaddingColor() {
        return mPaddingColor;
    }

    public void setPaddingColor(int paddingColor) {
        mPaddingColor = paddingColor;
        // While editing, the background beside the image shows in the same colour that makeSquare
        // paints into the crop.
        setBackgroundColor(paddingColor);
    }

    public boolean isPreScaling() {
        return mPreScaling;
    }

    /**
     * Whether the matrix refers to a copy of the source scaled by the pre-scale.
     */
    public void setPreScaling(boolean preScaling) {
        mPreScaling = preScaling;
    }

    public float getPreScale() {
        return mPreScale;
    }

    public void setPreScale(float preScale) {
        mPreScale = preScale;
    }

    /**
     * The part of the image inside the view, at the bitmap's own resolution, or null without an
     * image.
     */
    public Bitmap getCroppedBitmap() {
        if (mBitmap == null || mBitmap.isRecycled() || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // The shown bitmap is the matrix's own source, so no pre-scale applies here.
        return makeCroppedBitmap(mBitmap, mMatrix, mMinZoom, false, 1f, mMakeSquare, mPaddingColor, getWidth(), getHeight());
    }

    /**
     * Drops the image and recycles its bitmap.
     */
    public void release() {
        Bitmap bitmap = mBitmap;
        mBitmap = null;
        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        super.setImageBitmap(null);
        mMatrix.reset();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Crops source as a width x height view showing it through matrix would. With doPreScaling the
     * matrix refers to source scaled by preScale. With makeSquare the whole view area is kept and
     * the part beside the image is filled with paddingColor; otherwise only the image part is
     * kept. minZoom is the zoom floor the matrix was made under and does not change the result.
     * Returns null when the view shows none of the image.
     */
    public static Bitmap makeCroppedBitmap(Bitmap source, Matrix matrix, float minZoom, boolean doPreScaling, float preScale,
                                           boolean makeSquare, int paddingColor, int width, int height) {
        if (source == null || source.isRecycled() || matrix == null || width <= 0 || height <= 0) {
            return null;
        }
        // Copied so that the pre-scale does not change the caller's matrix.
        Matrix toView = new Matrix(matrix);
        if (doPreScaling && preScale > 0) {
            // preScale acts first on a point, so an original source pixel is scaled into the
            // pre-scaled copy's coordinates before matrix takes it to the view.
            toView.preScale(preScale, preScale);
        }
        Matrix toSource = new Matrix();
        // A matrix with zero scale cannot be inverted, so it yields no crop.
        if (!toView.invert(toSource)) {
            return null;
        }
        RectF crop = new RectF(0, 0, width, height);
        // This is the view rectangle in source pixels. For a matrix that scales by 2 and then
        // moves by (-100, -50), a 400x300 view gives the crop (50, 25)-(250, 175), which makes a
        // 200x150 bitmap.
        toSource.mapRect(crop);
        // Without makeSquare the crop is cut to the source bounds; with makeSquare it keeps the
        // whole view area, and parts of it may lie outside the source.
        if (!makeSquare && !crop.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        // At least 1 pixel each way, because createBitmap rejects a zero size.
        int outWidth = Math.max(1, Math.round(crop.width()));
        int outHeight = Math.max(1, Math.round(crop.height()));
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (makeSquare) {
            // The whole output is painted first, so any part the source does not cover is padding
            // rather than transparent.
            canvas.drawColor(paddingColor);
        }
        // Shifts the canvas so that source pixel (crop.left, crop.top) lands at the output's
        // origin; a negative crop.left leaves a padded band on the left.
        canvas.translate(-crop.left, -crop.top);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (sDebug) {
            LogUtils.d(TAG, "crop " + crop + " of " + source.getWidth() + "x" + source.getHeight());
        }
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Places a bitmap that arrived before layout; later size changes leave the user's framing
        // alone.
        if (mBitmap != null && mNeedsPlacing) {
            mNeedsPlacing = false;
            cropToCenter();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Once the finger is down on the image, scrolling parents can no longer take the drag as
        // their own scroll.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every event while there is an image, so both detectors see the whole gesture.
        return true;
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // This class always scales both axes equally, so the x scale stands for the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    private float getFillScale() {
        if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return 1f;
        }
        // The larger ratio covers the view on both axes: a 1000x500 bitmap in a 400x400 view gets
        // max(0.4, 0.8) = 0.8 and is drawn 800x400.
        return Math.max((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
    }

    private float getMinScale() {
        if (mMinZoom > 0) {
            return mMinZoom;
        }
        if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return 1f;
        }
        // The smaller ratio fits the whole image: the same 1000x500 bitmap in a 400x400 view gets
        // 0.4 and is drawn 400x200.
        return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
    }

    private float getMaxScale() {
        // Never below the minimum, so the clamp range in onScale cannot be inverted even when
        // minZoom is larger than the fill-based maximum.
        return Math.max(getMinScale(), getFillScale() * mMaxZoom);
    }

    private void placeCentered(float scale) {
        if (mBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Centres the scaled image: at 0.8, the 800x400 image in a 400x400 view moves by (-200,
        // 0).
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f, (getHeight() - mBitmap.getHeight() * scale) / 2f);
        applyMatrix();
    }

    /**
     * Keeps the image over as much of the view as it can cover: centred on an axis where it is
     * smaller than the view, edges kept outside the view otherwise.
     */
    private void applyMatrix() {
        if (mBitmap != null) {
            RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            if (rect.width() <= getWidth()) {
                // Example: a 300-wide image with its left edge at 0 in a 400-wide view gets dx =
                // 50.
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                // An 800-wide image with its left edge at 50 gets dx = -50, which closes the gap
                // at the view's left edge.
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        // Runs even without a bitmap, so ImageView always holds the current mMatrix.
        super.setImageMatrix(mMatrix);
    }
}

/*
 * Keeps two matrices for one ImageView: mBaseMatrix places the drawable as the chosen scale type
 * would, and mSuppMatrix holds the user's zoom and drag, applied after it in view pixels. Pinch,
 * double tap and drag change only mSuppMatrix and then call checkAndDisplayMatrix. That method
 * pulls the image back within the view and sets base-then-supp as the ImageView's matrix. The
 * layout listener rebuilds the base matrix when the view size changes, and update() rebuilds it
 * and clears the zoom. cleanup() nulls mImageView, and every entry point stops on that null.
 */
package callara.client.android.uilibrary.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Adds pinch zoom, double-tap zoom, dragging and tap callbacks to a plain ImageView. The image is
 * first placed by the chosen scale type (FIT_CENTER by default); the user's zoom and drag are
 * applied on top and the image is kept from leaving the view. Call update() after the drawable
 * changes and cleanup() when done.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Limits for the scale of mSuppMatrix, so 1 is the base placement and 3 is three times that
     * size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Told about a tap on the image, with x and y as fractions (0 to 1) of the image's displayed
     * width and height, or about a tap beside the image.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    /**
     * Told about a tap on the view, with x and y in view pixels, when no OnPhotoTapListener is set.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private ImageView mImageView;
    private ViewTreeObserver mViewTreeObserver;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * A scratch array that getScale reuses on every call.
     */
    private final float[] mMatrixValues = new float[9];

    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean mZoomEnabled = true;
    /**
     * Both start at 0, so the first layout with a real size rebuilds the base matrix.
     */
    private int mLastWidth;
    private int mLastHeight;

    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        mViewTreeObserver = imageView.getViewTreeObserver();
        mViewTreeObserver.addOnGlobalLayoutListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A pinch can produce a factor that is not a finite number; such a factor is
                // dropped instead of being put into the matrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Zooming in is allowed only below the maximum and zooming out only above the
                // minimum; the target is then clamped. For scale 2.8 and factor 1.2, the product
                // 3.36 becomes 3, so the matrix is scaled by 3 / 2.8 ≈ 1.07.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                    // Scaling by the ratio makes the new scale exactly the target, and scaling
                    // about the focus keeps the point between the fingers in place.
                    mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drag is ignored during a pinch, so moving two fingers does not also pan the
                // image.
                if (!mZoomEnabled || mScaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector reports the distance as previous minus current, so it is negated
                // to follow the finger. The bounds check then undoes any move past the edges, so a
                // drag at 1× on a fitted image does nothing.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mZoomEnabled) {
                    return false;
                }
                // Steps through 1x, 1.75x and 3x, then back to 1x.
                float scale = getScale();
                // For example, 1.2 becomes 1.75, 2.0 becomes 3 and 3 becomes 1; the zoom centres
                // on the tapped point.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Called only once no double tap follows, so a double tap never also reports a
                // single tap.
                dispatchTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null && mImageView != null) {
                    mLongClickListener.onLongClick(mImageView);
                }
            }
        });
        // The view is often not measured yet; in that case updateBaseMatrix leaves an identity
        // matrix, and onGlobalLayout builds the real one once the size is known.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * MATRIX is not accepted, since the attacher owns the matrix.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Null, MATRIX and the current type are ignored; any other type re-places the image and
        // drops the zoom.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * With zoom off the view shows the image by the plain scale type and ignores pinch, drag and
     * double tap; taps are still reported.
     */
    public void setZoomable(boolean zoomable) {
        mZoomEnabled = zoomable;
        // Runs even when the value is unchanged, so it also resets the zoom.
        update();
    }

    public boolean canZoom() {
        return mZoomEnabled;
    }

    /**
     * Places the current drawable afresh and drops any zoom; call after the drawable changes.
     */
    public void update() {
        if (mImageView == null) {
            return;
        }
        if (mZoomEnabled) {
            // The attacher's matrix takes effect only under ScaleType.MATRIX.
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            updateBaseMatrix(mImageView.getDrawable());
            // Clearing the supp matrix is what drops the user's zoom and drag.
            mSuppMatrix.reset();
            checkAndDisplayMatrix();
        } else {
            // With zoom off, the ImageView goes back to drawing by its own scale type.
            mImageView.setImageMatrix(null);
            mImageView.setScaleType(mScaleType);
        }
    }

    /**
     * The drawable's rectangle in view pixels as now displayed, or null without a drawable.
     */
    public RectF getDisplayRect() {
        return getDisplayRect(getDrawMatrix());
    }

    /**
     * The user's zoom on top of the base placement, 1 when not zoomed.
     */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // The scale is the length of the transformed x axis, which for a matrix without rotation
        // is MSCALE_X; a supp matrix scaled by 2 gives 2.
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * Detaches from the view; the attacher does nothing afterwards.
     */
    public void cleanup() {
        // Removing a listener from a ViewTreeObserver that is no longer alive throws, so that case
        // is skipped.
        if (mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
            mViewTreeObserver.removeOnGlobalLayoutListener(this);
        }
        mViewTreeObserver = null;
        if (mImageView != null) {
            mImageView.setOnTouchListener(null);
        }
        mImageView = null;
        mPhotoTapListener = null;
        mViewTapListener = null;
        mLongClickListener = null;
    }

    @Override
    public void onGlobalLayout() {
        if (mImageView == null) {
            return;
        }
        // The base placement depends on the view size, so it is redone when the size changes.
        int width = mImageView.getWidth();
        int height = mImageView.getHeight();
        // The user's zoom in mSuppMatrix is kept across the size change; only the base placement
        // is rebuilt, and then the bounds are applied again.
        if (mZoomEnabled && (width != mLastWidth || height != mLastHeight)) {
            mLastWidth = width;
            mLastHeight = height;
            updateBaseMatrix(mImageView.getDrawable());
            checkAndDisplayMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView == null) {
            return false;
        }
        if (mZoomEnabled) {
            // The scale detector sees every event, so a pinch can begin at any point in the
            // gesture.
            mScaleDetector.onTouchEvent(event);
            // The choice is made once per gesture, at the first finger down, from the scale at
            // that moment.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
                // Keeps a pager or list from taking the drag away while the image is moved.
                v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
            }
        }
        // The gesture detector sees events even with zoom off, so taps and long presses still
        // work; its scroll and double-tap handlers check the flag themselves.
        mGestureDetector.onTouchEvent(event);
        // Returning true consumes every touch, so the ImageView's own click handling does not run;
        // taps reach the caller only through the listeners here.
        return true;
    }

    private void dispatchTap(float x, float y) {
        if (mImageView == null) {
            return;
        }
        if (mPhotoTapListener != null) {
            RectF rect = getDisplayRect();
            // Coordinates become fractions of the shown image: with the image spanning x 100 to
            // 500, a tap at x 300 gives 0.5.
            if (rect != null && rect.contains(x, y)) {
                mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            } else {
                mPhotoTapListener.onOutsidePhotoTap();
            }
            return;
        }
        // A view tap is reported only when no photo tap listener is set, since the branch above
        // returns.
        if (mViewTapListener != null) {
            mViewTapListener.onViewTap(mImageView, x, y);
        }
    }

    private Matrix getDrawMatrix() {
        if (!mZoomEnabled && mImageView != null) {
            // With zoom off, what is drawn is the ImageView's own matrix from its scale type.
            return mImageView.getImageMatrix();
        }
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies mSuppMatrix after the base, so the user's zoom and drag act in view
        // pixels on the already placed image.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        if (mImageView == null) {
            return null;
        }
        Drawable d = mImageView.getDrawable();
        // A drawable with no positive intrinsic size has no rectangle to map.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        // A copy is returned because the next call reuses mDisplayRect.
        return new RectF(mDisplayRect);
    }

    private void checkAndDisplayMatrix() {
        if (mImageView == null || !mZoomEnabled) {
            return;
        }
        checkMatrixBounds();
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
     * edges from moving inside the view.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return;
        }
        float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.height() <= viewHeight) {
            // On an axis where the image fits, the shift centres it: a view height of 1000, an
            // image height of 600 and a top at 50 give dy = 200 − 50 = 150, which moves the top to
            // 200.
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            // Otherwise, an image larger than the view may not show a gap: a top at 100 is moved
            // to 0, and a bottom above the view's end is moved down to it.
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        // The correction is stored in mSuppMatrix, so the next getDrawMatrix call in
        // checkAndDisplayMatrix includes it.
        mSuppMatrix.postTranslate(dx, dy);
    }

    /**
     * Places the drawable in the view as the scale type would.
     */
    private void updateBaseMatrix(Drawable d) {
        // Reset first, so any early return below leaves the identity placement.
        mBaseMatrix.reset();
        if (mImageView == null || d == null) {
            return;
        }
        float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        // Without a measured view or a drawable with a size, there is nothing to fit;
        // onGlobalLayout rebuilds the placement when the view size changes.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;
        switch (mScaleType) {
            case CENTER:
                // CENTER keeps the drawable's own size and only centres it.
                mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
                break;
            case CENTER_CROP: {
                // The larger scale covers the whole view and crops the rest: a 500×500 drawable in
                // a 1000×500 view scales by 2 to 1000×1000 and moves up by 250.
                float scale = Math.max(widthScale, heightScale);
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // The scale is limited to 1, so a small drawable is never enlarged, only centred.
                float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                break;
            }
            default: {
                RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
                RectF dst = new RectF(0, 0, viewWidth, viewHeight);
                Matrix.ScaleToFit fit;
                if (mScaleType == ImageView.ScaleType.FIT_START) {
                    fit = Matrix.ScaleToFit.START;
                } else if (mScaleType == ImageView.ScaleType.FIT_END) {
                    fit = Matrix.ScaleToFit.END;
                } else if (mScaleType == ImageView.ScaleType.FIT_XY) {
                    fit = Matrix.ScaleToFit.FILL;
                } else {
                    // FIT_CENTER and any other type end here, fitting the whole drawable centred
                    // in the view.
                    fit = Matrix.ScaleToFit.CENTER;
                }
                mBaseMatrix.setRectToRect(src, dst, fit);
                break;
            }
        }
    }
}

/*
 * Shows a video in a square and lets the user pick which part a square crop keeps. The video view
 * is scaled with a matrix instead of being resized: applyTransform rebuilds that matrix whenever
 * the video size, the view size, the mode or the drag shift changes. This layout takes every touch
 * for itself. In FOCUS_CROP a drag moves mShift along the video's long side, clamped so the video
 * edge never leaves the square, and getCropOffset turns that shift into crop-tool pixels. In
 * FIT_CENTER a tap flips the background colour.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callara.client.android.petstar.ui.media.video.record.widget.BaseVideoView;
import callara.client.android.petstar.ui.media.video.record.widget.ScaleManager;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * Square video area of the crop screen. In FOCUS_CROP mode the video fills the square and is
 * dragged to choose the visible part; in FIT_CENTER mode it is shown whole and a tap switches the
 * background between white and black. A still frame can be laid over the video while the range
 * is being changed. Seek positions are in seconds.
 */
public class CropVideoLayout extends FrameLayout implements BaseVideoView.OnVideoSizeListener {

    // Side of the square the crop is made to, in the cropping tool's pixels.
    private static final int CROP_SIZE = 480;

    /**
     * Added first, so it sits under the preview image.
     */
    private final BaseVideoView mVideoView;
    private final FrescoImageView mPreviewView;
    private ScaleManager.ScalableType mCropMode = ScaleManager.ScalableType.FOCUS_CROP;
    private boolean isBlackGround;
    /**
     * Reported by onVideoSize; both stay 0 until then, and applyTransform does nothing while they
     * are 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    // Shift of the video along its long side in FOCUS_CROP mode, in view pixels (0 or less).
    private float mShift;
    /**
     * Last touch point, so each ACTION_MOVE adds only the distance since the previous event.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Set by any movement in FOCUS_CROP and read on ACTION_UP to tell a tap from a drag.
     */
    private boolean isDragging;

    public CropVideoLayout(Context context) {
        this(context, null);
    }

    public CropVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White matches isBlackGround starting out false.
        setBackgroundColor(Color.WHITE);
        mVideoView = new BaseVideoView(context);
        mVideoView.setOnVideoSizeListener(this);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPreviewView = new FrescoImageView(context);
        mPreviewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mPreviewView.setVisibility(View.GONE);
        // Added after the video view, so when it is visible the still frame covers the video.
        addView(mPreviewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    public void setVideoViewCallBack(BaseVideoView.VideoViewCallback callback) {
        mVideoView.setVideoViewCallback(callback);
    }

    public void pausePlay() {
        mVideoView.pause();
    }

    public void resumePlay() {
        mVideoView.start();
    }

    /**
     * Seeks to the given second and plays on from there.
     */
    public void seekTo(float seconds) {
        // The seconds are truncated to whole milliseconds, e.g. 2.5 s becomes 2500 ms. Which
        // overload runs depends on the argument type: a float plays on, an int stays paused.
        mVideoView.seekTo((int) (seconds * 1000));
        mVideoView.start();
    }

    /**
     * Seeks to the given second and stays paused there.
     */
    public void seekTo(int seconds) {
        mVideoView.seekTo(seconds * 1000);
    }

    public void preView(Uri uri) {
        mPreviewView.setImageURI(uri);
        mPreviewView.setVisibility(View.VISIBLE);
    }

    public void hidePreView() {
        mPreviewView.setVisibility(View.GONE);
    }

    public ScaleManager.ScalableType getCropMode() {
        return mCropMode;
    }

    public void setCropMode(ScaleManager.ScalableType mode) {
        mCropMode = mode;
        // A new mode starts the crop at the top or left edge again.
        mShift = 0;
        applyTransform();
    }

    public boolean isBlackGround() {
        return isBlackGround;
    }

    /**
     * Where the 480x480 crop starts along the long side of the video scaled to 480 on its short
     * side.
     */
    public float getCropOffset() {
        int size = getWidth();
        if (size <= 0) {
            return 0;
        }
        // mShift is in view pixels, so it is rescaled to the 480-pixel crop. Example: a
        // 1080-pixel-wide view with mShift -300 gives 300 * 480 / 1080 ≈ 133.3.
        return -mShift * CROP_SIZE / size;
    }

    @Override
    public void onVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A new video invalidates the old drag position.
        mShift = 0;
        applyTransform();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scale factors depend on the view size, so they must be recomputed after layout.
        applyTransform();
    }

    /**
     * Length of the video's long side once its short side fills the view width. Example: a
     * 1920x1080 video in a 1080-pixel view gives 1080 * 1920 / 1080 = 1920. While sizes are
     * unknown it returns the view width, so dragging range is 0.
     */
    private float getLongSide() {
        int size = getWidth();
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || size <= 0) {
            return size;
        }
        return size * (float) Math.max(mVideoWidth, mVideoHeight) / Math.min(mVideoWidth, mVideoHeight);
    }

    /**
     * Scales the texture so the video fills (FOCUS_CROP) or fits (FIT_CENTER) the square.
     */
    private void applyTransform() {
        int w = getWidth();
        int h = getHeight();
        // Nothing is applied until both the layout and the video size are known. onVideoSize and
        // onSizeChanged call this again later.
        if (w <= 0 || h <= 0 || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        // Scale factors are relative to the view's own size. Example: a 1920x1080 video in a
        // 1080x1080 square gives a ratio of about 1.778. FOCUS_CROP then uses scaleX 1.778 and
        // scaleY 1, shifted by mShift. FIT_CENTER uses scaleY 0.5625, and dy = (1080 - 607.5) / 2
        // = 236.25 centres it.
        float videoRatio = (float) mVideoWidth / mVideoHeight;
        float scaleX;
        float scaleY;
        float dx = 0;
        float dy = 0;
        // Fill mode scales the long side past the square and moves it by the drag shift. A square
        // video gets a scale of 1 on both axes.
        if (mCropMode == ScaleManager.ScalableType.FOCUS_CROP) {
            if (videoRatio >= 1) {
                scaleX = videoRatio * h / w;
                scaleY = 1;
                dx = mShift;
            } else {
                scaleX = 1;
                scaleY = (w / videoRatio) / h;
                dy = mShift;
            }
        } else {
            // Fit mode shrinks the long side's cross axis and centres the result.
            if (videoRatio >= 1) {
                scaleX = 1;
                scaleY = (w / videoRatio) / h;
                dy = (h - h * scaleY) / 2f;
            } else {
                scaleX = videoRatio * h / w;
                scaleY = 1;
                dx = (w - w * scaleX) / 2f;
            }
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(dx, dy);
        mVideoView.setTransform(matrix);
        mVideoView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the child views, so the video and the preview never receive
        // input and this layout handles both drag and tap.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                isDragging = false;
                // Returning true on DOWN is what makes the rest of the gesture arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCropMode == ScaleManager.ScalableType.FOCUS_CROP) {
                    // The drag follows the video's long side only: horizontal for wide or square
                    // videos, vertical for tall ones.
                    float delta = mVideoWidth >= mVideoHeight ? event.getX() - mLastX : event.getY() - mLastY;
                    // There is no touch slop: any movement at all marks the gesture as a drag,
                    // which stops the tap toggle on ACTION_UP.
                    if (Math.abs(delta) > 0) {
                        isDragging = true;
                    }
                    // The video may move only as far as its edges.
                    float min = getWidth() - getLongSide();
                    // Keeps mShift between min and 0. Example: a long side of 1920 in a 1080 view
                    // gives min -840, so the shift stays in -840..0.
                    mShift = Math.max(min, Math.min(0, mShift + delta));
                    mLastX = event.getX();
                    mLastY = event.getY();
                    applyTransform();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // isDragging is only set in FOCUS_CROP, so in FIT_CENTER every gesture that ends
                // flips the background.
                if (!isDragging && mCropMode == ScaleManager.ScalableType.FIT_CENTER) {
                    isBlackGround = !isBlackGround;
                    setBackgroundColor(isBlackGround ? Color.BLACK : Color.WHITE);
                }
                return true;
            default:
                return true;
        }
    }
}

/*
 * Draws the trim selection over a thumbnail strip and lets the user drag its two handles.
 * Selection edges are stored as fractions 0..1 of the frame width, and toX maps them to pixels
 * after the left margin and handle. A touch near a handle claims the gesture, each move clamps
 * that handle against the other using the minimum span, and the listener hears every move and the
 * final release. startCropAnim drives mPlayProgress from 0 to 1 so onDraw can sweep a line across
 * the current selection.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import callara.client.android.utils.ScreenUtils;

/**
 * The trim frame over the thumbnail strip: two handles mark the start and end of the selection as
 * fractions of the frame, and a line runs across the selection while the video plays.
 */
public class CropView extends View {

    public interface OnCropListener {
        void onCrop();

        void onCropUp();
    }

    public interface OnCropVideoPlayListener {
        void onPlayVideoEnd();
    }

    // Handle size in pixels; the thumbnail strip sizes its items from these.
    public static int _drawableWidth;
    public static int _drawableHeight;

    /**
     * Outer gap at each side, outside the handles.
     */
    private final int mMargin;
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaskPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both offsets stay within 0..1, and the right one stays at least mMinSpacePercent past the
     * left one.
     */
    private float mLeftOffset = 0f;
    private float mRightOffset = 1f;
    private float mMinSpacePercent = 0f;
    /**
     * A negative value hides the play line; stopAnim resets it to -1.
     */
    private float mPlayProgress = -1f;
    /**
     * 0 means no handle is held, 1 the left handle, 2 the right one.
     */
    private int mTouchHandle;
    private ValueAnimator mAnimator;
    private OnCropListener mOnCropListener;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMargin = ScreenUtils.dp2px(context, 12);
        _drawableWidth = ScreenUtils.dp2px(context, 14);
        _drawableHeight = ScreenUtils.dp2px(context, 56);
        mHandlePaint.setColor(Color.parseColor("#ff9a3c"));
        mFramePaint.setColor(Color.parseColor("#ff9a3c"));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(ScreenUtils.dp2px(context, 2));
        mMaskPaint.setColor(Color.parseColor("#99ffffff"));
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(ScreenUtils.dp2px(context, 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is always the handle height, whatever the parent offers.
        setMeasuredDimension(width, _drawableHeight);
    }

    public void setOnCropListener(OnCropListener listener) {
        mOnCropListener = listener;
    }

    /**
     * Smallest selection as a fraction of the frame.
     */
    public void setMinSpacePercent(float percent) {
        mMinSpacePercent = Math.max(0f, Math.min(1f, percent));
        // If the current span is too short, the right edge is pushed out first and the left edge
        // is pulled back from it. Example: a minimum of 0.3 with 0.8..0.9 gives a right edge of
        // min(1, 1.1) = 1 and a left edge of 0.7.
        if (mRightOffset - mLeftOffset < mMinSpacePercent) {
            mRightOffset = Math.min(1f, mLeftOffset + mMinSpacePercent);
            mLeftOffset = mRightOffset - mMinSpacePercent;
        }
        invalidate();
    }

    public float getLeftOffset() {
        return mLeftOffset;
    }

    public float getRightOffset() {
        return mRightOffset;
    }

    /**
     * Width of the frame between the handles at full selection, in pixels.
     */
    public int getCropFrameWidth() {
        // Before layout the screen width stands in for the view width.
        int width = getWidth() > 0 ? getWidth() : ScreenUtils.getScreenWidth(getContext());
        // Example: a width of 1080 with 42-pixel handles and 36-pixel margins gives 1080 - 84 - 72
        // = 924. The floor of 1 keeps the division in onTouchEvent from dividing by zero.
        return Math.max(1, width - _drawableWidth * 2 - mMargin * 2);
    }

    private float getFrameStart() {
        return mMargin + _drawableWidth;
    }

    private float toX(float offset) {
        // Example: a frame starting at 78 with width 924 puts offset 0.5 at 78 + 462 = 540.
        return getFrameStart() + offset * getCropFrameWidth();
    }

    /**
     * Runs the play line across the selection in the given number of seconds.
     */
    public void startCropAnim(final OnCropVideoPlayListener listener, float durationSeconds) {
        // Cancelling the previous animator first means its end listener sees the cancel and does
        // not report an end.
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());
        // Negative durations are clamped to 0, so the animation ends right away.
        mAnimator.setDuration((long) (Math.max(0f, durationSeconds) * 1000));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPlayProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Kept per animator because cancel() is followed by onAnimationEnd. Without the flag,
            // a stopped animation would also report that playback ended.
            private boolean isCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCanceled && listener != null) {
                    listener.onPlayVideoEnd();
                }
            }
        });
        mAnimator.start();
    }

    public void pauseAnim() {
        // Animator.pause only exists from KITKAT on. On older versions the line keeps moving.
        if (mAnimator != null && mAnimator.isRunning() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAnimator.pause();
        }
    }

    public void stopAnim() {
        if (mAnimator != null) {
            // Triggers the cancel path, so onPlayVideoEnd is not called.
            mAnimator.cancel();
            mAnimator = null;
        }
        mPlayProgress = -1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator from invalidating a view that is no longer attached.
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = toX(mLeftOffset);
        float right = toX(mRightOffset);
        float height = getHeight();
        // Dims what lies outside the selection.
        canvas.drawRect(getFrameStart(), 0, left, height, mMaskPaint);
        canvas.drawRect(right, 0, getFrameStart() + getCropFrameWidth(), height, mMaskPaint);
        // The handles sit just outside the selection, one handle width to the left of the left
        // edge and to the right of the right edge.
        canvas.drawRect(left - _drawableWidth, 0, left, height, mHandlePaint);
        canvas.drawRect(right, 0, right + _drawableWidth, height, mHandlePaint);
        canvas.drawRect(left, 0, right, height, mFramePaint);
        if (mPlayProgress >= 0) {
            // The line moves across the current selection, so moving a handle during playback
            // moves the line too.
            float x = left + (right - left) * mPlayProgress;
            canvas.drawLine(x, 0, x, height, mLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float left = toX(mLeftOffset);
                float right = toX(mRightOffset);
                float slop = _drawableWidth * 1.5f;
                // Each hit area is centred on a handle and reaches 1.5 handle widths to either
                // side. The left handle is checked first, so it wins when the two areas overlap.
                if (Math.abs(x - (left - _drawableWidth / 2f)) <= slop) {
                    mTouchHandle = 1;
                } else if (Math.abs(x - (right + _drawableWidth / 2f)) <= slop) {
                    mTouchHandle = 2;
                } else {
                    // Touches elsewhere go to the strip below.
                    mTouchHandle = 0;
                    // Not consuming DOWN means this view gets no further events of that gesture.
                    return false;
                }
                // Keeps a scrolling parent from taking over the handle drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Converts the finger x to a fraction of the frame, which may fall outside 0..1
                // before clamping.
                float offset = (x - getFrameStart()) / getCropFrameWidth();
                if (mTouchHandle == 1) {
                    // Example: a minimum of 0.2 with the right edge at 0.7 keeps the left edge
                    // within 0..0.5.
                    mLeftOffset = Math.max(0f, Math.min(offset, mRightOffset - mMinSpacePercent));
                } else if (mTouchHandle == 2) {
                    mRightOffset = Math.min(1f, Math.max(offset, mLeftOffset + mMinSpacePercent));
                }
                invalidate();
                if (mOnCropListener != null) {
                    mOnCropListener.onCrop();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onCropUp is only reported when a handle was actually held.
                if (mTouchHandle != 0 && mOnCropListener != null) {
                    mOnCropListener.onCropUp();
                }
                mTouchHandle = 0;
                return true;
            default:
                return true;
        }
    }
}

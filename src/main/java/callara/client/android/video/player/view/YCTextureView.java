/*
 * Turns one touch sequence into one gesture. On down the tool bars are shown, and the first move
 * beyond the touch slop locks in seeking, volume or brightness. Each later move reports a step to
 * the listener. Lifting shows the bars out, and a lift near the down point counts as a click. The
 * touch fields are reset on each down.
 */
package callara.client.android.video.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The surface videos are drawn on. It turns touches into the gestures of a
 * SampleYCTextureViewViewTouchListener.
 */
public class YCTextureView extends TextureView {
    // A drag across the whole width seeks this far.
    private static final long SEEK_PER_WIDTH = 90 * 1000;
    // A drag across the whole height changes the volume by this many steps.
    private static final int VOLUME_PER_HEIGHT = 15;

    /**
     * How the video fits the view: stretched to fill it, or whole and centred.
     */
    public enum ScalableType {
        FIT_XY,
        FIT_CENTER,
        CENTER_CROP
    }

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_VOLUME = 2;
    private static final int GESTURE_BRIGHT = 3;

    private SampleYCTextureViewViewTouchListener mTouchCallback;
    /**
     * Pixels a finger may travel before a move counts as a drag, taken from the platform's
     * ViewConfiguration.
     */
    private final int mTouchSlop;
    private float mLastX;
    private float mLastY;
    /**
     * Where the finger went down; it chooses the gesture and the volume or brightness half, and
     * decides whether the lift is a click.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Stays fixed from the first drag until the finger lifts.
     */
    private int mGesture;
    private float mVolumeRest;

    public YCTextureView(Context context) {
        this(context, null);
    }

    public YCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDisplayerViewTouchCallback(SampleYCTextureViewViewTouchListener callback) {
        mTouchCallback = callback;
        // Without a callback the touch listener is removed, so onGesture never runs with a null
        // callback.
        setOnTouchListener(callback == null ? null : new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onGesture(event);
            }
        });
    }

    private boolean onGesture(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mGesture = GESTURE_NONE;
                mVolumeRest = 0;
                mTouchCallback.onShowInToolsBarAnim();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                if (mGesture == GESTURE_NONE) {
                    float totalX = Math.abs(event.getX() - mDownX);
                    float totalY = Math.abs(event.getY() - mDownY);
                    // Horizontal wins only when it passes the slop and outruns the vertical
                    // travel. Otherwise, vertical travel past the slop picks volume or brightness
                    // by the half where the finger went down.
                    if (totalX > mTouchSlop && totalX > totalY) {
                        mGesture = GESTURE_SEEK;
                    } else if (totalY > mTouchSlop) {
                        mGesture = mDownX > getWidth() / 2f ? GESTURE_VOLUME : GESTURE_BRIGHT;
                    } else {
                        // Returning before mLastX and mLastY are updated keeps them at the down
                        // point, so the first step includes the travel made inside the slop.
                        return true;
                    }
                }
                if (mGesture == GESTURE_SEEK && getWidth() > 0) {
                    // For example, a 540 px drag right on a 1080 px wide view seeks 540 / 1080 ×
                    // 90000 = 45000 ms forward.
                    mTouchCallback.onSeekTime((long) (dx / getWidth() * SEEK_PER_WIDTH));
                } else if (mGesture == GESTURE_VOLUME && getHeight() > 0) {
                    // Upwards is louder; part steps are kept until they add up to a step.
                    mVolumeRest += -dy / getHeight() * VOLUME_PER_HEIGHT;
                    // For example, on a 1920 px tall view two upward moves of 64 px add 0.5 each;
                    // the second reaches 1.0, so one step is sent. The cast truncates toward zero,
                    // so downward drags work alike with negative values.
                    int steps = (int) mVolumeRest;
                    if (steps != 0) {
                        mVolumeRest -= steps;
                        mTouchCallback.onAdjustVolume(steps);
                    }
                } else if (mGesture == GESTURE_BRIGHT && getHeight() > 0) {
                    // Upward is brighter; a drag up the full height gives +1.0.
                    mTouchCallback.onAdjustBright(-dy / getHeight());
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mGesture = GESTURE_NONE;
                mTouchCallback.onShowOutToolsBarAnim();
                // Only a real lift can click; a cancel just ends the gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}

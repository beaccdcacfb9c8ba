/*
 * Lets a caller hear when a press starts and ends, on top of the image view's normal touch
 * handling. The view calls the listener from onTouchEvent and then passes every event on to the
 * base class unchanged.
 */
package callara.client.android.petstar.ui.media.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * An image button that reports press and release separately from its click.
 */
public class TouchImageView extends FrescoImageView {

    public interface CustomTouchListener {
        void onTouch();

        void onTouchUp();
    }

    private CustomTouchListener mCustomTouchListener;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCustomTouchListener(CustomTouchListener listener) {
        mCustomTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears presses only while the view is enabled. ACTION_CANCEL also reports
        // onTouchUp, so a press that a parent takes over still gets a matching release.
        if (mCustomTouchListener != null && isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mCustomTouchListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mCustomTouchListener.onTouchUp();
                    break;
                default:
                    break;
            }
        }
        // The listener never consumes the event. The base class still decides whether the gesture
        // is handled.
        return super.onTouchEvent(event);
    }
}

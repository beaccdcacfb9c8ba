/*
 * Covers its area with a dim layer, a centred spinner and a message, and swallows touches while it
 * is visible. Callers show it with a message and hide it when the work is done.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Cover shown while a video is processed: a spinner and a progress text; it blocks touches
 * underneath.
 */
public class VideoCropProgressView extends FrameLayout {

    private final TextView mTextView;

    public VideoCropProgressView(Context context) {
        this(context, null);
    }

    public VideoCropProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black, so the content underneath stays faintly visible.
        setBackgroundColor(Color.parseColor("#99000000"));
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams barParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(progressBar, barParams);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(14);
        mTextView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // Both children are centred, so this margin places the text 64 dp below the spinner's
        // centre.
        textParams.topMargin = (int) (64 * getResources().getDisplayMetrics().density);
        addView(mTextView, textParams);
        // Starts hidden until showCropVideoProgress is called.
        setVisibility(GONE);
    }

    public void showCropVideoProgress(String text) {
        mTextView.setText(text);
        setVisibility(VISIBLE);
    }

    public void hideCropVideoProgress() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch while shown keeps views underneath from reacting.
        return isShowing();
    }
}

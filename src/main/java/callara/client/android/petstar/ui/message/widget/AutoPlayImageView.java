/*
 * Animates a level-list icon by stepping its image level every FRAME_TIME milliseconds on the
 * view's own message queue. startLevelAnim begins at level 0, and mStepRunnable reposts itself
 * while isAnimating holds. stopLevelAnim and detaching clear the flag and the queued step, and
 * reset shows mInitValue.
 */
package callara.client.android.petstar.ui.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Voice message icon: its level-list drawable steps through levels 0..MAX_LEVEL while the voice
 * plays and rests on the initial level otherwise.
 */
public class AutoPlayImageView extends ImageView {

    private static final int MAX_LEVEL = 2;
    private static final long FRAME_TIME = 300;

    private int mInitValue = MAX_LEVEL;
    private int mLevel;
    private boolean isAnimating;

    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAnimating) {
                return;
            }
            // Cycles 0, 1, 2, 0 and so on, since MAX_LEVEL + 1 is 3.
            mLevel = (mLevel + 1) % (MAX_LEVEL + 1);
            setImageLevel(mLevel);
            postDelayed(this, FRAME_TIME);
        }
    };

    public AutoPlayImageView(Context context) {
        super(context);
    }

    public AutoPlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The level shown when not playing.
     */
    public void setInitValue(int value) {
        // Clamped to 0..MAX_LEVEL, so 5 becomes 2 and -1 becomes 0; the value shows only at the
        // next reset.
        mInitValue = Math.max(0, Math.min(MAX_LEVEL, value));
    }

    public void reset() {
        mLevel = mInitValue;
        setImageLevel(mLevel);
    }

    public void startLevelAnim() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        mLevel = 0;
        setImageLevel(mLevel);
        postDelayed(mStepRunnable, FRAME_TIME);
    }

    public void stopLevelAnim() {
        isAnimating = false;
        removeCallbacks(mStepRunnable);
        reset();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the cycle without reset, so the icon keeps whatever level it was on.
        isAnimating = false;
        removeCallbacks(mStepRunnable);
    }
}

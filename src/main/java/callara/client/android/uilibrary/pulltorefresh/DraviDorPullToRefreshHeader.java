/*
 * A horizontal header for PullToRefreshView: a spinner icon next to a status label. The spinner is
 * a static set of twelve arc bitmaps, each turned a twelfth further, drawn once and shared by
 * every header. setState picks the label and icon for each state and starts or stops the mSpin
 * runnable, which advances a frame every 80 ms while refreshing. onPull instead picks a frame from
 * the pull distance, so the arc turns with the finger before release.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * Header of a PullToRefreshView: a spinner and a line of text telling the state.
 */
public class DraviDorPullToRefreshHeader extends LinearLayout {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_FAIL = 4;

    private static final int FRAME_COUNT = 12;
    private static final int FRAME_SIZE_DP = 24;
    private static final long FRAME_TIME = 80;
    // Spinner frames, drawn once for every header (loadBitmaps) and shared.
    private static Bitmap[] sFrames;

    private final ImageView mIconView;
    private final TextView mTextView;
    /**
     * -1 matches no state, so the equality check does not skip the constructor's
     * setState(STATE_PULL).
     */
    private int mState = -1;
    private int mFrame;
    private int mSuccessResId;

    private final Runnable mSpin = new Runnable() {
        @Override
        public void run() {
            Bitmap[] frames = getFrames(getContext());
            // Wraps after the last frame: frame 11 goes back to 0.
            mFrame = (mFrame + 1) % frames.length;
            mIconView.setImageBitmap(frames[mFrame]);
            // Reposts itself, so the spin continues until setState or detaching removes the
            // callback.
            postDelayed(this, FRAME_TIME);
        }
    };

    public DraviDorPullToRefreshHeader(Context context) {
        this(context, null);
    }

    public DraviDorPullToRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = dp(context, 16);
        setPadding(0, padding, 0, padding);
        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(dp(context, FRAME_SIZE_DP), dp(context, FRAME_SIZE_DP)));
        mTextView = new TextView(context);
        mTextView.setTextSize(13);
        mTextView.setTextColor(0xff999999);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(context, 8);
        addView(mTextView, textParams);
        setState(STATE_PULL);
    }

    /**
     * Draws the spinner frames ahead of time, so the first pull does not have to.
     */
    public static synchronized void loadBitmaps(Context context) {
        // Later calls return at once, so only the first call draws.
        if (sFrames != null) {
            return;
        }
        int size = dp(context, FRAME_SIZE_DP);
        // The stroke is a tenth of the frame size, and the oval is inset by one stroke so the
        // rounded line stays inside the bitmap.
        float stroke = size / 10f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff999999);
        RectF oval = new RectF(stroke, stroke, size - stroke, size - stroke);
        Bitmap[] frames = new Bitmap[FRAME_COUNT];
        for (int i = 0; i < FRAME_COUNT; i++) {
            frames[i] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Each frame draws a 270-degree arc that starts i × 30 degrees further round, so
            // stepping through the frames makes the gap appear to turn.
            new Canvas(frames[i]).drawArc(oval, i * 360f / FRAME_COUNT, 270, false, paint);
        }
        sFrames = frames;
    }

    private static Bitmap[] getFrames(Context context) {
        if (sFrames == null) {
            loadBitmaps(context);
        }
        return sFrames;
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * Image shown when a refresh completes (0: none).
     */
    public void setSuccessResource(int resId) {
        mSuccessResId = resId;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Repeating the current state is ignored, so a running spin is not restarted on every move
        // event.
        if (state == mState) {
            return;
        }
        mState = state;
        // Any state change stops the spinner first; only STATE_REFRESHING posts it again.
        removeCallbacks(mSpin);
        switch (state) {
            case STATE_RELEASE:
                mTextView.setText(R.string.uilib_release_to_refresh);
                mIconView.setImageBitmap(getFrames(getContext())[0]);
                break;
            case STATE_REFRESHING:
                mTextView.setText(R.string.uilib_refreshing);
                post(mSpin);
                break;
            case STATE_COMPLETE:
                mTextView.setText(R.string.uilib_refresh_complete);
                if (mSuccessResId != 0) {
                    mIconView.setImageResource(mSuccessResId);
                } else {
                    mIconView.setImageBitmap(null);
                }
                break;
            case STATE_FAIL:
                mTextView.setText(R.string.uilib_refresh_fail);
                mIconView.setImageBitmap(null);
                break;
            // STATE_PULL and any unknown value land here.
            default:
                mTextView.setText(R.string.uilib_pull_to_refresh);
                mIconView.setImageBitmap(getFrames(getContext())[0]);
                break;
        }
    }

    /**
     * Turns the idle spinner with the pull, one frame per few pixels.
     */
    public void onPull(int offset) {
        // Frames follow the finger only in the pull states; refreshing keeps its own spin, and the
        // result states keep their icon.
        if (mState == STATE_PULL || mState == STATE_RELEASE) {
            Bitmap[] frames = getFrames(getContext());
            // One frame per 8 px of offset, wrapping: an offset of 100 gives 12 mod 12, which is
            // frame 0.
            mIconView.setImageBitmap(frames[(offset / 8) % frames.length]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting spinner once the header leaves the window.
        removeCallbacks(mSpin);
    }

    private static int dp(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; 24dp at density 1.5 gives 36.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

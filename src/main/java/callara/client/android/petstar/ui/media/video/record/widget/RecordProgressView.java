/*
 * Draws a recording progress bar from a VideoModel's parts. Each part's width is its share of the
 * maximum duration, and it is colored as removed, recorded or past the maximum, with separators
 * between parts. A tick marks the minimum duration until it is reached, and a blinking cursor sits
 * where the drawn progress ends. Redraws come from two self-posting runnables, so setData shows on
 * the next one. The first toggles mActiveState every 300 ms from attach until mStop is set, and
 * the second repeats every 50 ms while start() has left mProgressChanged set.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

import java.util.Iterator;

import dravidor.client.android.camera.recorder.model.VideoModel;
import dravidor.client.android.camera.recorder.model.VideoPartModel;

public class RecordProgressView extends View {
    private float mMinDuration;
    private float mMaxDuration;
    private VideoModel mVideoModel;
    private Paint mProgressPaint;
    private Paint mActivePaint;
    private boolean mActiveState;
    private Paint mPausePaint;
    private Paint mRemovePaint;
    private Paint mOverflowPaint;
    private Paint mMinDurationPaint;
    private int mVLineWidth;
    private boolean mProgressChanged;
    private boolean mStop;

    public RecordProgressView(Context context) {
        super(context);
        // Paints and background are only set up at runtime; the layout editor preview skips init.
        if (!isInEditMode()) {
            init();
        }
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init();
        }
    }

    private void init() {
        mProgressPaint = new Paint();
        mActivePaint = new Paint();
        mPausePaint = new Paint();
        mRemovePaint = new Paint();
        mMinDurationPaint = new Paint();
        mOverflowPaint = new Paint();
        // One dp in pixels, the thickness of both the part separators and the minimum-duration
        // tick.
        mVLineWidth = ScreenUtils.dp2px(getContext(), 1f);
        setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.camera_progress_bg));

        mProgressPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        mProgressPaint.setStyle(Paint.Style.FILL);

        mActivePaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.c790000));
        mActivePaint.setStyle(Paint.Style.FILL);

        mPausePaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        mPausePaint.setStyle(Paint.Style.FILL);

        mRemovePaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.camera_progress_delete));
        mRemovePaint.setStyle(Paint.Style.FILL);

        mMinDurationPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        mMinDurationPaint.setStyle(Paint.Style.FILL);

        mOverflowPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.camera_progress_overflow));
        mOverflowPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int partWidth;
        int currentWidth = 0;
        int duration = 0;
        boolean hasOutDuration;
        if (mVideoModel != null) {
            Iterator<VideoPartModel> iterator = mVideoModel.getAllVideoPart().iterator();
            boolean hasNext = iterator.hasNext();
            float maxDuration = mMaxDuration;
            // When the recorded total exceeds the maximum, the scale stretches to that total so
            // every part still fits inside the view width.
            hasOutDuration = mVideoModel.getDuration() > mMaxDuration;
            if (hasOutDuration) {
                maxDuration = mVideoModel.getDuration();
            }
            while (hasNext) {
                VideoPartModel vp = iterator.next();
                // Truncated pixel width of this part: with maxDuration 10000, a 2500 part and a
                // 400 px view it gets 100 px.
                partWidth = (int) (vp.getDuration() * 1.0f / maxDuration * width);
                int nextWidth = currentWidth + partWidth;
                if (vp.isRemove()) {
                    canvas.drawRect(currentWidth, 0, nextWidth, height, mRemovePaint);
                    currentWidth = nextWidth;
                } else {
                    if (hasOutDuration) {
                        // The part is split at the maximum, with the share up to mMaxDuration in
                        // progress color and the rest in overflow color; one 12000 part with max
                        // 10000 and width 600 gives 500 px then 100 px.
                        int maxEnableDuration = (int) ((mMaxDuration - duration) * 1.0f / maxDuration * width);
                        canvas.drawRect(currentWidth, 0, currentWidth += maxEnableDuration, height, mProgressPaint);
                        canvas.drawRect(currentWidth, 0, currentWidth += (int) ((vp.getDuration() - (mMaxDuration - duration)) * 1.0f / maxDuration * width), height, mOverflowPaint);
                    } else {
                        canvas.drawRect(currentWidth, 0, currentWidth + partWidth, height, mProgressPaint);
                        currentWidth = nextWidth;
                    }
                }
                hasNext = iterator.hasNext();
                if (hasNext) {
                    // Drawn just left of the boundary and only when another part follows, so the
                    // bar never ends in a separator.
                    canvas.drawRect(currentWidth - mVLineWidth, 0, currentWidth, height, mPausePaint);
                }
                duration += vp.getDuration();
            }
        }

        // Without a model duration stays 0, so the tick still shows; with min 3000, max 15000 and
        // width 500 it sits at x=100.
        if (duration < mMinDuration) {
            partWidth = (int) (mMinDuration / mMaxDuration * width);
            canvas.drawRect(partWidth, 0, partWidth + mVLineWidth, height, mMinDurationPaint);
        }

        if (mActiveState) {
            // The 8 px cursor is kept inside the right edge: at width 400 and currentWidth 396 it
            // is drawn from 392.
            if (currentWidth + 8 >= width)
                currentWidth = width - 8;
            canvas.drawRect(currentWidth, 0, currentWidth + 8, getMeasuredHeight(), mActivePaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mStop = false;
        invalidateActive(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mStop = true;
        invalidateRecording(0);
    }

    /**
     * The flag flips after invalidate is requested, so the following draw sees the new value; each
     * run reposts itself 300 ms later until mStop is set.
     */
    private void invalidateActive(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
                mActiveState = !mActiveState;
                if (!mStop)
                    invalidateActive(300);
            }
        }, delayed);
    }

    /**
     * One redraw after the delay, repeated every 50 ms only while mProgressChanged is true.
     */
    private void invalidateRecording(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
                if (mProgressChanged) {
                    invalidateRecording(50);
                }
            }
        }, delayed);
    }

    /**
     * Drops the model and resets the flags, so the next draw shows only the background and the
     * minimum tick.
     */
    public void clear() {
        mVideoModel = null;
        mStop = false;
        mProgressChanged = false;
        mActiveState = false;
        invalidate();
    }

    public void setData(VideoModel videoModel) {
        mVideoModel = videoModel;
    }

    public void setMinDuration(int minDuration) {
        this.mMinDuration = minDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.mMaxDuration = maxDuration;
    }

    /**
     * Only sets the flag that keeps invalidateRecording repeating; stop clears it so that loop
     * ends after its next run.
     */
    public void start() {
        mProgressChanged = true;
    }

    public void stop() {
        mProgressChanged = false;
    }
}

/*
 * Shows playback position and total length as mm:ss labels above a seek bar, and turns the user's
 * drags into seek times for a listener. init(int) must be called with the duration in milliseconds
 * before seeking means anything, since with a zero duration every seek resolves to 0. setProgress
 * moves the bar from a time, and the seek callbacks map the bar back to a time.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import callara.client.android.petstar.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoProgressLayout extends LinearLayout {

    private SeekBar mSeekBar;
    private TextView mDurationText;
    private TextView mProgressText;
    private int mDuration;
    private int mProgressTime;
    private OnVideoSeekListener mListener;

    public VideoProgressLayout(Context context) {
        super(context);
        init();
    }

    public VideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.video_progress_layout, this);
        mProgressText = (TextView) findViewById(R.id.progress_time);
        mDurationText = (TextView) findViewById(R.id.total_time);
        mSeekBar = (SeekBar) findViewById(R.id.progress_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null && fromUser) {

                    // The bar position is treated as a percentage of the duration, e.g. 25 with a
                    // 120000 ms duration gives 30000 ms; false marks an in-progress drag, while
                    // the release below reports true.
                    mListener.onVideoSeek(VideoProgressLayout.this, seekBar.getProgress() * mDuration / 100, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onVideoSeek(VideoProgressLayout.this, seekBar.getProgress() * mDuration / 100, true);
                }
            }
        });
    }

    /**
     * Stores the duration that both percentage conversions divide or multiply by.
     */
    public void init(int duration) {
        mDuration = duration;
        mDurationText.setText(formatGMTTime(duration));
    }

    public void setProgress(int progressTime) {
        mProgressTime = progressTime;
        mProgressText.setText(formatGMTTime(progressTime));
        // Skips the bar update until a duration is known, avoiding division by zero; e.g. 30000 ms
        // of 120000 ms sets the bar to 25.
        if (mDuration != 0) {
            mSeekBar.setProgress(mProgressTime * 100 / mDuration);
        }
    }

    public void setOnVideoSeekListener(OnVideoSeekListener listener) {
        mListener = listener;
    }

    private String formatGMTTime(int timeMills) {
        String text = "00:01";
        try {
            SimpleDateFormat df = new SimpleDateFormat("mm:ss");
            // GMT keeps the local offset out, so a millisecond count prints as elapsed time, e.g.
            // 95000 becomes "01:35".
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            text = df.format(Long.valueOf(timeMills));
        } catch (Exception e) {

        }
        return text;
    }
}

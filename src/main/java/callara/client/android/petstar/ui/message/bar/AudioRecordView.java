/*
 * Records a voice message while the talk button is held. onStart picks a file and calls
 * startRecord, whose background thread reads microphone PCM into that file and posts level
 * updates, while mTimeRunnable ticks the seconds on the main thread. onComplete, onCancel, the
 * sixty-second limit and detaching all end through finishRecord, which clears isRecording so the
 * thread's loop exits, waits for the file to close, then sends, drops or refuses it. isRecording
 * and the main-thread mHandler are the state the two threads share, and the adapter is told when
 * to go up or show a length notice.
 */
package callara.client.android.petstar.ui.message.bar;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.audio.AudioRecorder;
import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The hold-to-talk overlay: records raw PCM (16-bit mono at AudioRecorder.SAMPLE_RATE) to a .tmp
 * file while the button is held, shows the level and the hint, and hands the file to its listener
 * on release. Under one second is refused; at sixty seconds the recording ends by itself.
 */
public class AudioRecordView extends LinearLayout {

    private static final String TAG = "AudioRecordView";
    /**
     * Both limits are in milliseconds and are compared with wall-clock time elapsed since
     * mStartTime.
     */
    private static final long MIN_RECORD_TIME = 1000;
    private static final long MAX_RECORD_TIME = 60 * 1000;

    /**
     * onInputVoiceFail is posted through mHandler, so it arrives on the main thread, like the send
     * triggered by the sixty-second limit.
     */
    public interface OnInputVoiceListener {
        void onStartInputVoice();

        /**
         * voicePath is the raw .tmp PCM file. recordTime is in milliseconds, at least
         * MIN_RECORD_TIME and at most MAX_RECORD_TIME.
         */
        void onInputVoice(Uri voicePath, long recordTime);

        void onCancelInputVoice();

        void onInputVoiceFail(ClientException e, String errorTip);
    }

    private final TextView mTimeView;
    private final ProgressBar mLevelView;
    private final TextView mHintView;
    /**
     * Bound to the main looper so the record thread can post UI updates and the time ticks run on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AudioRecordViewAdapter mAdapter;
    private OnInputVoiceListener mListener;

    /**
     * Volatile because the record thread polls it on every loop pass while the main thread clears
     * it to stop recording.
     */
    private volatile boolean isRecording;
    private Thread mRecordThread;
    private File mRecordFile;
    private long mStartTime;

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#99000000"));
        int padding = ScreenUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);

        mTimeView = new TextView(context);
        mTimeView.setTextColor(Color.WHITE);
        mTimeView.setTextSize(28);
        mTimeView.setGravity(Gravity.CENTER);
        addView(mTimeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mLevelView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mLevelView.setMax(100);
        LayoutParams levelParams = new LayoutParams(ScreenUtils.dp2px(context, 100), LayoutParams.WRAP_CONTENT);
        levelParams.topMargin = padding;
        addView(mLevelView, levelParams);

        mHintView = new TextView(context);
        mHintView.setTextColor(Color.WHITE);
        mHintView.setTextSize(13);
        mHintView.setGravity(Gravity.CENTER);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = padding;
        addView(mHintView, hintParams);
        resetView();
        // Shown only while the talk button is held.
        setVisibility(INVISIBLE);
    }

    public void setAudioRecordViewAdapter(AudioRecordViewAdapter adapter) {
        mAdapter = adapter;
    }

    public void setListener(OnInputVoiceListener listener) {
        mListener = listener;
    }

    /**
     * Restores the idle texts, including clearing the red background that onMoveIn sets.
     */
    public void resetView() {
        mTimeView.setText("0\"");
        mLevelView.setProgress(0);
        mHintView.setText(R.string.pet_text_1085);
        mHintView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Finger pressed: recording starts.
     */
    public void onStart() {
        // A second press while recording is ignored, so only one record thread and one file exist
        // at a time.
        if (isRecording) {
            return;
        }
        resetView();
        File dir = AccountManager.getInstance().getLoginAccount().getFileStoreManager().getVoiceRecordCacheDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Named by the current time in milliseconds, so each press gets a new file.
        mRecordFile = new File(dir, System.currentTimeMillis() + ".tmp");
        // The listener hears of the start before the thread exists, so a recorder failure reaches
        // it only afterwards, through onInputVoiceFail.
        if (mListener != null) {
            mListener.onStartInputVoice();
        }
        startRecord(mRecordFile);
    }

    private void startRecord(final File file) {
        final int sampleRate = AudioRecorder.SAMPLE_RATE;
        // getMinBufferSize reports errors as negative values; taking the max with 2048 keeps the
        // buffer positive and at least 2048 bytes.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        // Set before the thread starts, so the loop sees true on its first check and mTimeRunnable
        // keeps ticking.
        isRecording = true;
        mStartTime = System.currentTimeMillis();
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord record = null;
                FileOutputStream out = null;
                try {
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    // A recorder that did not initialize is turned into an exception so the catch
                    // below reports it.
                    if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                        throw new UnsupportedOperationException("microphone unavailable");
                    }
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[bufferSize];
                    record.startRecording();
                    while (isRecording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            postLevel(buffer, read);
                        }
                        // At sixty seconds the loop asks the main thread to finish and send. The
                        // isRecording check there skips this if a release already finished the
                        // recording meanwhile.
                        if (System.currentTimeMillis() - mStartTime >= MAX_RECORD_TIME) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isRecording) {
                                        finishRecord(true);
                                        if (mAdapter != null) {
                                            mAdapter.soLong();
                                        }
                                    }
                                }
                            });
                            // Breaking out lets finally close the file, so the posted
                            // finishRecord, which joins this thread, finds the file complete.
                            break;
                        }
                    }
                } catch (final Exception e) {
                    LogUtils.e(TAG, "record failed", e);
                    // Cleared here so mTimeRunnable stops and a later onComplete returns at once.
                    isRecording = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onInputVoiceFail(new ClientException(e),
                                        PetStringUtil.getString(R.string.voice_record_fail));
                            }
                            if (mAdapter != null) {
                                mAdapter.up();
                            }
                        }
                    });
                } finally {
                    if (record != null) {
                        try {
                            // release frees the recorder's native resources, so it must run even
                            // when stop throws.
                            record.stop();
                        } catch (Exception ignored) {
                            // never started
                        }
                        record.release();
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                            // nothing left to write
                        }
                    }
                }
            }
        }, TAG);
        mRecordThread.start();
        mHandler.post(mTimeRunnable);
    }

    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRecording) {
                // Shows whole seconds since the start; for example, 2500 ms shows 2".
                mTimeView.setText((System.currentTimeMillis() - mStartTime) / 1000 + "\"");
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private void postLevel(byte[] buffer, int length) {
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            // Two bytes make one little-endian signed 16-bit sample: the low byte is masked to
            // unsigned, and the high byte is shifted so it keeps the sign.
            short value = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += Math.abs(value);
        }
        // The mean absolute amplitude is scaled so 8000 reads as 100, then capped there. A mean of
        // 4000 gives 50, and 12000 gives 150, shown as 100. A one-byte read has no samples and
        // gives level 0.
        final int level = samples == 0 ? 0 : (int) Math.min(100, sum / samples * 100 / 8000);
        // The ProgressBar may only be touched on the main thread, so the value is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLevelView.setProgress(level);
            }
        });
    }

    /**
     * Stops recording and waits for the file to be closed; send decides whether it is handed on.
     * Returns true when a notice (too short) now holds the view up.
     */
    private boolean finishRecord(boolean send) {
        // Returning early makes repeated stops harmless, for example the posted sixty-second
        // finish arriving after a release already ended the recording.
        if (!isRecording) {
            return false;
        }
        isRecording = false;
        // Taken before the join so the wait is not counted, and capped so a late limit post still
        // reports at most sixty seconds.
        long recordTime = Math.min(MAX_RECORD_TIME, System.currentTimeMillis() - mStartTime);
        if (mRecordThread != null) {
            try {
                // Waits up to one second for the loop to exit and the file to close before the
                // file is deleted or handed on.
                mRecordThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
        if (!send) {
            deleteRecordFile();
            if (mListener != null) {
                mListener.onCancelInputVoice();
            }
            return false;
        }
        // For example, a release at 800 ms deletes the file and asks for the too-short notice,
        // returning true so onComplete does not call up.
        if (recordTime < MIN_RECORD_TIME) {
            deleteRecordFile();
            if (mAdapter != null) {
                mAdapter.soShort();
            }
            return true;
        }
        // The file is not deleted on this path, so it stays in place for the listener.
        if (mListener != null && mRecordFile != null) {
            mListener.onInputVoice(Uri.fromFile(mRecordFile), recordTime);
        }
        return false;
    }

    private void deleteRecordFile() {
        if (mRecordFile != null && mRecordFile.exists()) {
            mRecordFile.delete();
        }
    }

    /**
     * Released outside the cancel area: the recording is sent.
     */
    public void onComplete() {
        if (!isRecording) {
            return;
        }
        // soShort keeps the view up itself for its notice.
        if (!finishRecord(true) && mAdapter != null) {
            mAdapter.up();
        }
    }

    /**
     * Released inside the cancel area: the recording is dropped.
     */
    public void onCancel() {
        // When nothing is recording, finishRecord returns at once and only up is sent.
        finishRecord(false);
        if (mAdapter != null) {
            mAdapter.up();
        }
    }

    /**
     * The finger moved into the cancel area.
     */
    public void onMoveIn() {
        mHintView.setText(R.string.chat_message_bar_input_voice_cancel);
        mHintView.setBackgroundColor(Color.parseColor("#c94a3d"));
    }

    public void onMoveOut() {
        mHintView.setText(R.string.pet_text_1085);
        mHintView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * soShort and soLong change only the hint text; they do not end a recording.
     */
    public void soShort() {
        mHintView.setText(R.string.pet_text_689);
        mHintView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void soLong() {
        mHintView.setText(R.string.voice_record_too_long);
        mHintView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recording still running when the view leaves the window is dropped and its file
        // deleted.
        if (isRecording) {
            finishRecord(false);
        }
        // Drops pending time ticks, level updates and failure or limit posts so none run after
        // detaching.
        mHandler.removeCallbacksAndMessages(null);
    }
}

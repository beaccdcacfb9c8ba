/*
 * Drives a hold-to-talk button together with an AudioRecordView. Pressing the button shows and
 * starts the record view. Dragging the finger past a distance threshold switches both views to a
 * cancel state, and lifting the finger either cancels or completes the recording by the same test.
 * soShort and soLong show a warning, block touches for 1.5 s, then restore the idle state. init
 * attaches the touch handling and release detaches it.
 */
package callara.client.android.petstar.ui.message.bar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class AudioRecordViewAdapter {
    private AudioRecordView mRecordView;

    private Button mTrigger;

    /**
     * This height in pixels is subtracted from the distance between the two views to set the
     * cancel threshold.
     */
    private int mAudioRecordViewSize;

    /**
     * This flag is set while a too-short or too-long warning is on screen and is cleared by the
     * delayed reset.
     */
    private boolean ignoreTouchEvent;

    public AudioRecordViewAdapter(Button trigger, AudioRecordView recordView, int audioRecordViewSize) {
        mTrigger = trigger;
        mRecordView = recordView;
        mAudioRecordViewSize = audioRecordViewSize;
    }

    public void init() {
        mTrigger.setOnTouchListener(mOnTouchListener);
    }

    public void release() {
        mTrigger.setOnTouchListener(null);
    }

    public void down() {
        mTrigger.setText(R.string.chat_message_bar_input_voice_send);
        mTrigger.setBackgroundResource(R.drawable.message_bat_input_voice_button_bg);
    }

    /**
     * Returns both views to idle: the record view is hidden and reset, and the button gets its
     * default text and background.
     */
    public void up() {
        mRecordView.setVisibility(View.INVISIBLE);
        mTrigger.setText(R.string.chat_message_bar_input_voice_say);
        mTrigger.setBackgroundResource(R.drawable.message_bat_input_voice_button_bg_normal);
        mRecordView.resetView();
    }

    public void soShort() {
        ignoreTouchEvent = true;
        mRecordView.soShort();
        // The reset runs on the trigger's message queue 1500 ms later. Until then, touches are
        // refused, so a new press cannot start a recording while the warning shows.
        mTrigger.postDelayed(new Runnable() {
            @Override
            public void run() {
                up();
                ignoreTouchEvent = false;
            }
        }, 1500);
    }

    public void soLong() {
        ignoreTouchEvent = true;
        mRecordView.soLong();
        mTrigger.postDelayed(new Runnable() {
            @Override
            public void run() {
                up();
                ignoreTouchEvent = false;
            }
        }, 1500);
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The same two-element array is filled twice, first with the button's window position
            // and then with the record view's.
            int[] location = new int[2];

            // Returning false during a warning leaves the gesture unconsumed, so no further events
            // of that gesture reach this listener.
            if (ignoreTouchEvent) {
                return false;
            }

            mTrigger.getLocationInWindow(location);

            int triggerX = location[0];
            int buttonY = location[1];

            mRecordView.getLocationInWindow(location);

            int recordViewX = location[0];
            int textViewY = location[1];

            // This is the vertical gap in window pixels between the top of the button and the top
            // of the record view.
            final int y_location = Math.abs(buttonY - textViewY);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                down();
                mRecordView.setVisibility(View.VISIBLE);
                mRecordView.onStart();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // event.getY() is measured from the button's top, and abs makes a drag up or down
                // count alike. For example, a gap of 900, a view size of 300 and 80 dp at density
                // 3 (240) give a threshold of 360. Lifting the finger 400 px above the button then
                // cancels. ACTION_CANCEL is judged by position just like a release.
                if (Math.abs(event.getY()) > y_location - mAudioRecordViewSize - ScreenUtils.dp2px(mRecordView.getContext(), 80)) {
                    mRecordView.onCancel();
                } else {
                    mRecordView.onComplete();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // This uses the same threshold as on release, so the cancel text shows exactly
                // when lifting the finger there would cancel.
                if (Math.abs(event.getY()) > y_location - mAudioRecordViewSize - ScreenUtils.dp2px(mRecordView.getContext(), 80)) {
                    mTrigger.setText(R.string.chat_message_bar_input_voice_cancel);
                    mRecordView.onMoveIn();
                } else {
                    mTrigger.setText(R.string.chat_message_bar_input_voice_send);
                    mRecordView.onMoveOut();
                }
            }

            // Consuming every event keeps the MOVE and UP events of the gesture coming to this
            // listener.
            return true;
        }
    };
}

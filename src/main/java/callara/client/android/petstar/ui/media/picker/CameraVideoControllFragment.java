/*
 * Bottom controls for the camera's video mode. Holding the record button starts recording and
 * releasing it pauses. There are also delete, done and local-pick buttons, and a swipeable
 * duration selector. newInstance stores the enableLocalVideo and enableLongVideo flags, which
 * decide whether the pick button and the duration selector show. The host drives the visible state
 * through the show and hide methods and feeds the progress view with VideoModel data. Horizontal
 * swipes go through getTouchListener into a VelocityTracker, and when the finger lifts the
 * direction from checkTracker goes to swapDuration. The show and hide methods check their views
 * for null, so they do nothing before the views are built.
 */
package callara.client.android.petstar.ui.media.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.record.widget.RecordProgressView;
import callara.client.android.petstar.ui.media.video.record.widget.VideoDurationSwapView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.camera.recorder.model.VideoModel;

public class CameraVideoControllFragment extends PetstarFragment {
    private RecordProgressView mRecordProgressView;
    private TextView mRecordTimeView;
    private View mCropLayout;
    private ImageView mDoneImageView;
    private CameraVideoControllFragmentListener mVideoControllFragmentListener;
    private VideoDurationSwapView mSwapView;
    private ImageView mDeleteImageView;
    /**
     * Obtained in initVideoViews and filled only by the listener from getTouchListener.
     */
    private VelocityTracker mTracker;
    /**
     * Swipe listener, created on the first getTouchListener call and reused after that.
     */
    private View.OnTouchListener mTouchListener;
    /**
     * Returning true keeps the later events of the gesture coming. CANCEL is treated like UP, so
     * recording also pauses when the gesture is taken away from the button.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mVideoControllFragmentListener != null) {
                        mVideoControllFragmentListener.onStartRecord();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mVideoControllFragmentListener != null) {
                        mVideoControllFragmentListener.onPauseRecord();
                    }
                    break;
            }
            return true;
        }
    };

    public static CameraVideoControllFragment newInstance(boolean enableLocalVideo, boolean enableLongVideo) {
        CameraVideoControllFragment fragment = new CameraVideoControllFragment();
        Bundle args = new Bundle();
        args.putBoolean("enableLocalVideo", enableLocalVideo);
        args.putBoolean("enableLongVideo", enableLongVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_camera_video_controller, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initVideoViews(view);
    }

    private void initVideoViews(View view) {
        mTracker = VelocityTracker.obtain();

        // The progress bar is looked up through getRootView() rather than the fragment's own view.
        // Its durations are in milliseconds: at most 10000 and at least 3000, and
        // setRecordProgressMaxDuration can change the maximum later.
        mRecordProgressView = (RecordProgressView) getRootView().findViewById(R.id.record_progress);
        //视频有效时长最大值
        mRecordProgressView.setMaxDuration(10 * 1000);
        //视频有效时长最小值
        mRecordProgressView.setMinDuration(3 * 1000);
        mCropLayout = view.findViewById(R.id.select_layout);

        mRecordTimeView = (TextView) view.findViewById(R.id.record_time_view);
        mSwapView = (VideoDurationSwapView) view.findViewById(R.id.swap_view);

        mSwapView.setSwapListener(new VideoDurationSwapView.OnSwapListener() {

            @Override
            public void onSwapDuration(int direction) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onSwap(direction);
                }
            }
        });
        mDeleteImageView = (ImageView) view.findViewById(R.id.delete);
        mDeleteImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickDelete();
                }
            }
        });
        mDoneImageView = (ImageView) view.findViewById(R.id.done);
        mDoneImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickRecordDone();
                }
            }
        });
        ImageView selectImageView = (ImageView) view.findViewById(R.id.select);
        // Null arguments or a missing flag count as enabled, so the pick button shows unless false
        // was passed.
        if (getArguments() != null && !getArguments().getBoolean("enableLocalVideo", true)) {
            selectImageView.setVisibility(View.INVISIBLE);
        } else {
            selectImageView.setVisibility(View.VISIBLE);
        }
        selectImageView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mVideoControllFragmentListener != null) {
                    mVideoControllFragmentListener.onClickPicker();
                }
            }
        });
        // With null arguments the duration selector keeps the visibility set in the layout.
        if (getArguments() != null) {
            mSwapView.setVisibility(getArguments().getBoolean("enableLongVideo", true) ? View.VISIBLE : View.GONE);
        }
        ImageView recordImageView = (ImageView) view.findViewById(R.id.record);
        recordImageView.setOnTouchListener(mOnTouchListener);
    }

    public void setVideoControllFragmentListener(CameraVideoControllFragmentListener listener) {
        mVideoControllFragmentListener = listener;
    }

    public void hideDeleteButton() {
        if (mDeleteImageView != null) {
            mDeleteImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The image depends on the argument: true shows the delete drawable and false shows the cancel
     * drawable. In both cases the button becomes visible.
     */
    public void showDeleteButton(boolean showCancelButton) {
        if (mDeleteImageView != null) {
            if (showCancelButton) {
                mDeleteImageView.setImageResource(R.drawable.picker_camera_video_delete);
            } else {
                mDeleteImageView.setImageResource(R.drawable.picker_camera_video_cancel);
            }
            mDeleteImageView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDoneButton() {
        if (mDoneImageView != null) {
            mDoneImageView.setVisibility(View.GONE);
        }
    }

    public void setRecordProgressViewData(VideoModel videoModel) {
        if (mRecordProgressView != null) {
            mRecordProgressView.setData(videoModel);
        }
    }

    public void invalidateRecordProgressView() {
        if (mRecordProgressView != null) {
            mRecordProgressView.invalidate();
        }
    }

    /**
     * The progress bar and the time text are reset together. The text is emptied but keeps its
     * visibility.
     */
    public void clearRecordProgress() {
        if (mRecordProgressView != null) {
            mRecordProgressView.clear();
            mRecordTimeView.setText("");
        }
    }

    public void setRecordProgressMaxDuration(int duration) {
        if (mRecordProgressView != null) {
            mRecordProgressView.setMaxDuration(duration);
        }
    }

    /**
     * The duration selector's visibility is worked out again from enableLongVideo, because
     * hideOptionLayout always sets it to GONE.
     */
    public void showOptionLayout() {
        if (mCropLayout != null && mSwapView != null) {
            mCropLayout.setVisibility(View.VISIBLE);
            mSwapView.setVisibility(getArguments().getBoolean("enableLongVideo", true) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A swipe changes the duration only while the selector is visible, so swipes are ignored once
     * hideOptionLayout has run.
     */
    public void swapDuration(int direction) {
        if (mSwapView != null && mSwapView.getVisibility() == View.VISIBLE) {
            mSwapView.swap(direction);
        }
    }

    /**
     * 隐藏裁剪布局
     */
    public void hideOptionLayout() {
        if (mDoneImageView != null && mCropLayout != null && mSwapView != null) {
            // While the done button is GONE, the crop layout turns INVISIBLE so it still takes up
            // space. Otherwise it turns GONE.
            if (mDoneImageView.getVisibility() == View.GONE) {
                mCropLayout.setVisibility(View.INVISIBLE);
            } else {
                mCropLayout.setVisibility(View.GONE);
            }

            mSwapView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示进度文字
     */
    public void showProgressText(int time) {
        // The time is in milliseconds. Zero hides the view but still writes the text, and any
        // other value makes it visible. The video_record_second format gets seconds as a float, so
        // 2500 is passed as 2.5.
        if (mRecordTimeView != null) {
            if (time == 0) {
                mRecordTimeView.setVisibility(View.GONE);
            } else if (mRecordTimeView.getVisibility() != View.VISIBLE) {
                mRecordTimeView.setVisibility(View.VISIBLE);
            }
            mRecordTimeView.setText(String.format(getString(R.string.video_record_second), (float) time / 1000));
        }
    }

    /**
     * 隐藏进度文字
     */
    public void hideProgressText() {
        if (mRecordTimeView != null) {
            mRecordTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示完成按钮
     */
    public void showDoneButton(boolean enableCropVideo) {
        if (mDoneImageView != null) {
            // The argument only picks the enabled or disabled drawable. The button is always made
            // visible and its click listener is not changed.
            if (enableCropVideo) {
                mDoneImageView.setImageResource(R.drawable.picker_camera_done_enable);
            } else {
                mDoneImageView.setImageResource(R.drawable.picker_camera_done_unenable);
            }
            mDoneImageView.setVisibility(View.VISIBLE);
        }
    }

    public View.OnTouchListener getTouchListener() {
        if (mTouchListener == null) {
            // DOWN clears the tracker and only MOVE events are added to it, so the velocity comes
            // from the movement alone. On UP the direction is worked out and forwarded, and
            // returning true keeps the gesture's events coming.
            mTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mTracker.clear();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            mTracker.addMovement(event);
                            break;
                        case MotionEvent.ACTION_UP:
                            // For example, a lift after a fast rightward drag gives 1, and
                            // swapDuration passes it on to the selector if the selector is
                            // visible.
                            swapDuration(checkTracker(mTracker));
                            break;
                    }
                    return true;
                }
            };
        }
        return mTouchListener;
    }

    // Horizontal swipe direction from velocity: 1 right, -1 left, 0 none
    public int checkTracker(VelocityTracker tracker) {
        // A unit of 1 gives the velocity in pixels per millisecond, so the threshold is 1 px/ms
        // either way. A velocity of 1.8 returns 1, -2.3 returns -1, and 0.6 returns 0.
        tracker.computeCurrentVelocity(1);
        float xV = tracker.getXVelocity();
        if (xV > 1) {
            return 1;
        } else if (xV < -1) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * onSwap gets the same direction the selector's listener reports: 1, -1 or 0 as worked out by
     * checkTracker.
     */
    public interface CameraVideoControllFragmentListener {
        void onClickPicker();

        void onClickDelete();

        void onClickRecordDone();

        void onStartRecord();

        void onPauseRecord();

        void onSwap(int direction);
    }
}

/*
 * A full-screen video capture screen. The user holds a button to record a short clip into the
 * logged-in account's video cache directory, and on success the clip's absolute path goes back to
 * the caller with RESULT_OK. The camera preview view is built on each resume and removed on each
 * pause, and the controller's touch listener is attached and detached with it. Pressing down
 * starts the recorder and a 50 ms loop that redraws the progress bar. Releasing either keeps or
 * discards the clip, depending on whether the finger slid more than 50 dp above the button. The
 * loop itself finishes the clip once the maximum length is reached. Finishing a clip runs on a
 * background thread, and each outcome is posted back to the UI thread.
 */
package callara.client.android.petstar.ui.media.video.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import callara.client.android.audio.AudioUtil;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.record.widget.RecordProgressView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import dravidor.client.android.camera.RecordSurfaceView;

public class FloatRecordActivity extends PetstarActivity {
    /**
     * Extra key under which the clip path is returned; recordDone writes the same literal "data",
     * so the two must stay equal.
     */
    public static final String RESULT_DATA = "data";
    /**
     * Upper clip length, given to both the preview view and the progress bar and compared with the
     * recorder's duration on every refresh tick.
     */
    public static final int RECORD_TIME_MAX = 6000;
    /**
     * Passed to the preview view as its minimum; a sixth of it (200) is the threshold for the
     * too-short hint, and it is also the delay, used as milliseconds by postDelayed, before that
     * hint hides.
     */
    public static final int RECORD_TIME_MIN = 1200;
    private RelativeLayout mCameraToolsLayout;
    private FrameLayout mCameraViewLayout;
    /**
     * Fixed capture size handed to every new preview view built in addCameraView.
     */
    private RecordSurfaceView.RecordSize mRecordSize = RecordSurfaceView.RecordSize._480_360;
    private RecordSurfaceView mRecordPreviewView;
    /**
     * True only between a successful recorder start and stopRecord; both the release handling and
     * the refresh loop test it.
     */
    private boolean mRecording;

    private TextView mController;
    private TextView mStatusText;
    private ImageView mFocusView;
    private ImageView mSwitchCamera;
    private RecordProgressView mRecordProgressView;

    /**
     * The caller reads the path from onActivityResult under RESULT_DATA; finish applies the same
     * transition on the way out.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FloatRecordActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_activityin_slow, R.anim.none_activity);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, and initView
        // needs the inflated layout for its lookups.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_float_record);

        initView();
    }

    /**
     * Only caches views and wires clicks; mRecordPreviewView stays null until the first resume
     * builds it.
     */
    private void initView() {
        mCameraToolsLayout = (RelativeLayout) findViewById(R.id.recorder_tools_layout);
        mCameraViewLayout = (FrameLayout) findViewById(R.id.camera);

        mController = (TextView) findViewById(R.id.controller);
        mStatusText = (TextView) findViewById(R.id.status_txt);
        mFocusView = (ImageView) findViewById(R.id.focus_view);

        mSwitchCamera = (ImageView) findViewById(R.id.switch_camera);
        mSwitchCamera.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mRecordPreviewView.getTools().toggleCamera();
            }
        });

        mRecordProgressView = (RecordProgressView) findViewById(R.id.record_progress);
        // The bar draws against RECORD_TIME_MAX, but it is given 0 as its minimum while the
        // recorder receives RECORD_TIME_MIN.
        mRecordProgressView.setMaxDuration(RECORD_TIME_MAX);
        mRecordProgressView.setMinDuration(0);
        mRecordProgressView.setBackgroundColor(Color.TRANSPARENT);

        // Both close targets finish without calling setResult and without discarding recorded
        // parts, unlike onBackPressed.
        View close = findViewById(R.id.close);
        close.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        View closeLayout = findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        addCameraView();
        mController.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press dims the button; if the recorder refuses to start, startRecord shows an
                // error and mRecording stays false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                    // releasing after sliding up cancels the recording
                    if (mRecording && event.getY() < -ScreenUtils.dp2px(getContext(), 50)) {
                        stopRecord();
                        deleteAll();
                    } else if (mRecording) {
                        stopRecord();
                        recordDone();
                    }
                    // Runs on every release, even when nothing was recording, so a hint left from
                    // MOVE never lingers.
                    mStatusText.setVisibility(View.INVISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Uses the same 50 dp line as the release branch, so the hint shown while
                    // dragging matches what letting go will do.
                    mStatusText.setPadding(ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 8), 0, ScreenUtils.dp2px(FloatRecordActivity.this.getContext(), 8), 0);
                    if (event.getY() < -ScreenUtils.dp2px(getContext(), 50)) {
                        mStatusText.setText(PetStringUtil.getString(R.string.chat_message_bar_input_voice_cancel));
                        mStatusText.setVisibility(View.VISIBLE);
                        mStatusText.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_vi_background_14));
                    } else {
                        mStatusText.setText(PetStringUtil.getString(R.string.pet_text_1085));
                        mStatusText.setVisibility(View.VISIBLE);
                        mStatusText.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_1b1e21_background));
                    }
                }
                // Consuming the gesture is what keeps MOVE and UP events arriving after DOWN.
                return true;
            }
        });

        // Focus indicator pulse, rerun on every resume: it shrinks from full size to 0.7 over 2000
        // ms with overshoot and is hidden when it ends or is cancelled.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mFocusView, "scaleX", 1.f, 0.7f),
                ObjectAnimator.ofFloat(mFocusView, "scaleY", 1.f, 0.7f));
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mFocusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.setDuration(2000).start();
    }

    @Override
    public void onSafePause() {
        // Removing the preview empties the container, which is the condition addCameraView checks
        // before building a new one; the field still points at the removed view.
        super.onSafePause();
        removeCameraView();
        mController.setOnTouchListener(null);
    }

    @Override
    protected void onSafeStart() {
        super.onSafeStart();
        // Audio focus is held from start to stop, matching the screen's visible lifetime.
        AudioUtil.requestFocus(getContext());
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        AudioUtil.abandonAudioFocus(getContext());
    }

    private void addCameraView() {
        // The guard keeps repeated resumes without a pause from stacking several preview views.
        if (mCameraViewLayout.getChildCount() <= 0) {
            // Records into the account's cache directory with the fixed size and the MIN and MAX
            // limits defined above.
            mRecordPreviewView = new RecordSurfaceView(getActivity(), getLoginAccount().getFileStoreManager().getVideoRecordCacheDir(), mRecordSize, 0, RECORD_TIME_MIN, RECORD_TIME_MAX);

            // Captured once as finals so the onChange callback below can compare later view
            // heights with this preview height.
            final int previewWidth = mRecordPreviewView.getPreviewWidth();
            final int previewHeight = mRecordPreviewView.getPreviewHeight();
            LogUtils.d("demo", "预览区previewWidth--->" + previewWidth);
            LogUtils.d("demo", "预览区previewHeight--->" + previewHeight);
            mRecordPreviewView.setRecordSurfaceListener(new RecordSurfaceView.RecordSurfaceListener() {
                @Override
                public void onException(ClientException e) {
                    // A null exception is ignored; codes 1 and 2 get a toast plus a logged report.
                    if (e != null) {
                        // 1: camera permission missing, 2: audio permission missing
                        if (e.getCode() == 1) {
                            ToastUtils.show(getContext(),PetStringUtil.getString(R.string.record_video_miss_camera_permission));
                            ExceptionLogUtils.postCatchedException("Video", PetStringUtil.getString(R.string.record_video_miss_camera_permission));
                        } else if (e.getCode() == 2) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.record_video_miss_audio_permission));
                            ExceptionLogUtils.postCatchedException("Video", PetStringUtil.getString(R.string.record_video_miss_audio_permission));
                        } else {
                            // A generic failure that carries a cause is only logged; one without a
                            // cause is also shown to the user.
                            if (e.getException() != null) {
                                ExceptionLogUtils.postCatchedException("Video", "", e.getException());
                            } else {
                                ToastUtils.show(getContext(),PetStringUtil.getString(R.string.record_video_error));
                                ExceptionLogUtils.postCatchedException("Video", PetStringUtil.getString(R.string.record_video_error));
                            }
                        }
                    }
                }

                @Override
                public void onChange(int viewWidth, int viewHeight) {
                    //通过设置底部布局大小改变view大小，从而改变预览区域的大小
                    ViewGroup.LayoutParams layoutParams = mCameraToolsLayout.getLayoutParams();
                    // The tools bar takes up the part of the view not covered by the preview: with
                    // density 2, view height 1000 and preview 640 it becomes 80 + 360 = 440 px.
                    layoutParams.height = ScreenUtils.dp2px(getContext(), 40.f) + viewHeight - previewHeight;
                    mCameraToolsLayout.setLayoutParams(layoutParams);
                }
            });
            // The same sizing is applied right after adding the view, so the layout is right
            // before any onChange arrives.
            mCameraViewLayout.addView(mRecordPreviewView);

            //通过设置底部布局大小改变view大小，从而改变预览区域的大小
            ViewGroup.LayoutParams layoutParams = mCameraToolsLayout.getLayoutParams();
            layoutParams.height = ScreenUtils.dp2px(getContext(), 40.f) + mRecordPreviewView.getViewHeight() - previewHeight;
            mCameraToolsLayout.setLayoutParams(layoutParams);

        }
    }

    /**
     * Clearing every child is what lets the child-count guard in addCameraView rebuild on the next
     * resume.
     */
    private void removeCameraView() {
        mCameraViewLayout.removeAllViews();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_activityin_slow, R.anim.none_activity);
    }

    /**
     * mRecording must be true before refreshProgressView runs, because runOnUiThread runs at once
     * on the UI thread and the loop would end on its first check.
     */
    private void startRecord() {
        if (mRecordPreviewView != null) {
            if (mRecordPreviewView.getRecorder().startRecord()) {
                // The switch-camera button stays hidden until stopRecord shows it again.
                mSwitchCamera.setVisibility(View.GONE);
                mRecording = true;
                mRecordProgressView.setData(mRecordPreviewView.getRecorder().getVideoModel());
                refreshProgressView();
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.record_video_error));
            }
        }

    }

    /**
     * Only pauses the recorder; the recorded parts remain until recordDone or cleanAllParts deals
     * with them. Clearing the flag ends the refresh loop at its next tick.
     */
    private void stopRecord() {
        if (mRecordPreviewView != null) {
            mSwitchCamera.setVisibility(View.VISIBLE);
            mRecording = false;
            mRecordPreviewView.getRecorder().pauseRecord();
        }
    }

    /**
     * The null checks let this run from onBackPressed even before any preview was built;
     * invalidating redraws the bar from the emptied model.
     */
    private void deleteAll() {
        if (mRecordPreviewView != null) {
            mRecordPreviewView.getRecorder().cleanAllParts();
        }
        if (mRecordProgressView != null) {
            mRecordProgressView.invalidate();
        }
    }


    private void recordDone() {
        // The recorder's recordDone runs off the UI thread, and each outcome is posted back with
        // runOnUiThread because it touches views.
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordPreviewView != null) {
                    // 1: done, 0: too short, -1: missing permission, other: failure
                    final int result = mRecordPreviewView.getRecorder().recordDone();
                    // A null video model or target file skips the result silently, leaving the
                    // screen open.
                    if (result == 1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mRecordPreviewView != null) {
                                    if (mRecordPreviewView.getRecorder().getVideoModel() != null) {
                                        if (null != mRecordPreviewView.getRecorder().getVideoModel().getTargetFile()) {
                                            Intent itent = new Intent();
                                            itent.putExtra("data", mRecordPreviewView.getRecorder().getVideoModel().getTargetFile().getAbsolutePath());
                                            setResult(Activity.RESULT_OK, itent);
                                            finish();
                                        }
                                    }
                                }
                            }
                        });
                    } else if (result == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mStatusText != null && mRecordPreviewView != null) {
                                    mStatusText.setPadding(ScreenUtils.dp2px(getContext(), 8), 0, ScreenUtils.dp2px(getContext(), 8), 0);
                                    // With RECORD_TIME_MIN at 1200 the threshold is 200: a longer
                                    // clip shows the hint for 1200 ms, and a shorter press only
                                    // hides it.
                                    if (mRecordPreviewView.getRecorder().getDuration() > (RECORD_TIME_MIN / 6)) {
                                        mStatusText.setText(PetStringUtil.getString(R.string.pet_text_828));
                                        mStatusText.setVisibility(View.VISIBLE);
                                        mStatusText.setBackgroundResource(R.drawable.corners_vi_background_14);
                                        mStatusText.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mStatusText.setVisibility(View.INVISIBLE);
                                            }
                                        }, RECORD_TIME_MIN);
                                    } else {
                                        mStatusText.setVisibility(View.INVISIBLE);
                                    }
                                    // Every too-short clip is discarded, so the next press starts
                                    // from an empty recording.
                                    deleteAll();
                                }
                            }
                        });
                    } else if (result == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deleteAll();
                                Toast.makeText(getActivity(), R.string.render_video_error_miss_permission, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Any value other than 1, 0 or -1 ends here with a generic error toast
                        // after discarding parts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deleteAll();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1315));
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, and deleteAll runs after super so the parts are discarded
        // on the way out.
        super.onBackPressed();
        deleteAll();
    }

    /**
     * Each tick runs on the UI thread, redraws the bar and schedules the next one 50 ms later, so
     * a full 6000 clip takes about 120 ticks.
     */
    private void refreshProgressView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordPreviewView != null && mRecording) {
                    // Once the limit is hit no further refresh is scheduled, which ends the loop;
                    // the loop also ends when the preview field is null or recording has stopped.
                    if (mRecordPreviewView.getRecorder().getDuration() >= RECORD_TIME_MAX) {
                        // Hitting the limit finishes the clip as a release would, and it clears
                        // mRecording, so the user's later release only hides the hint.
                        stopRecord();
                        recordDone();
                    } else {
                        mRecordProgressView.invalidate();
                        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgressView();
                            }
                        }, 50);
                    }
                }
            }
        });
    }

}

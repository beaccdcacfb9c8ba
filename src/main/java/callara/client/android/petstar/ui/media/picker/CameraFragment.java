/*
 * Hosts a camera screen that takes photos and records multi-part videos through one
 * RecordSurfaceView, beneath a non-swipeable two-page pager of controller fragments (page 0 for
 * photos, page 1 for video) whose callbacks are routed back here. The preview view is built when
 * the fragment becomes visible and removed when it is hidden, with its mode and camera id kept in
 * fields so the next build restores them. While recording, progress is polled on the main thread.
 * Merging parts and extracting a thumbnail run on a background thread, and photo bytes are
 * decoded, rotated and cropped on a queue executor. Results, including gallery videos that are
 * picked and then cropped, reach the host only through CameraFragmentListener.
 */
package callara.client.android.petstar.ui.media.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.mms.exif.ExifInterface;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.audio.AudioUtil;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.photo.fragment.FunnyVoicesFragment;
import callara.client.android.petstar.ui.media.video.crop.CropVideoActivity;
import callara.client.android.petstar.ui.media.video.record.widget.VideoDurationSwapView;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedViewPager;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.camera.RecordSurfaceView;
import dravidor.client.android.camera.recorder.RecorderCamera;
import dravidor.client.android.camera.utils.FFmpegUtils;

public class CameraFragment extends PetstarFragment {

    /**
     * Minimum recording length passed to the preview view, in the same units the recorder reports
     * durations in. checkVideoStatus hard-codes the same value of 3000 as the threshold for
     * enabling the done button.
     */
    public static final int RECORD_TIME_MIN = 3000;
    /**
     * Default maximum recording length. It is given to every new preview view and restored when
     * the duration swap picks the short direction.
     */
    public static final int RECORD_TIME_MAX_SHORT = 10000;
    /**
     * Maximum recording length used only after the duration swap picks the long direction.
     */
    public static final int RECORD_TIME_MAX_LONG = 60000;

    /**
     * Request codes that let onSafeActivityResult tell a gallery pick apart from the crop step
     * that follows it.
     */
    private static final int REQUEST_CODE_PICKER_SINGLE_VIDEO = 152;
    private static final int REQUEST_CODE_CROP_VIDEO = 153;

    /**
     * Packs the four options into the argument bundle under the keys that onSafeViewCreated and
     * initCameraControllers read back. Missing keys fall back to camera id 0 and true for each
     * flag.
     */
    public static CameraFragment newInstance(int defaultCameraId, boolean enableFunnyVoice,
                                             boolean enableLocalVideo, boolean enableLongVideo) {
        CameraFragment fragment = new CameraFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("defaultCameraId", defaultCameraId);
        bundle.putBoolean("enableFunnyVoice", enableFunnyVoice);
        bundle.putBoolean("enableLocalVideo", enableLocalVideo);
        bundle.putBoolean("enableLongVideo", enableLongVideo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Camera id used for both photo and video. It is written back from the preview view on removal
     * and on onCheckCamera, and read when a new preview view is built.
     */
    private int mCurrentPhotoCameraId;
    /**
     * Null until the preview view is first removed or the controller mode is switched.
     * addCameraView applies it only when it is non-null.
     */
    private RecordSurfaceView.Mode mCurrentRecordSurfaceViewMode;
    private RecordSurfaceView.RecordSize mRecordSize = RecordSurfaceView.RecordSize._480_480;

    private View mRoot;
    private FrameLayout mCameraViewLayout;
    private RecordSurfaceView mRecordPreviewView;

    private CameraVideoControllFragment mCameraVideoControllFragment;
    private CameraPhotoControllFragment mCameraPhotoControllFragment;
    private FixedViewPager mControllerViewPager;
    private ControllerFragmentAdapter mControllerFragmentAdapter;
    private FunnyVoicesFragment mFunnyVoicesFragment;
    private AudioPlayer mCurrentAudioPlayer;
    private Uri mCurrentVoiceUri;
    private View mPermissionTipLayout;
    private CameraFragmentListener mCameraFragmentListener;

    /**
     * Set when the recorder starts and cleared on pause or when the time limit is reached.
     * refreshProgressView checks it so that polling stops once recording stops.
     */
    private boolean isRecording = false;
    /**
     * Holds the dialog from showProgress. It is nulled only by hideProgress, and only if the
     * dialog is still showing at that point.
     */
    private MaterialDialog mProgressDialog;

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picker_camera, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The view lookups must run before initCameraControllers, because the listeners and the
        // pager it wires up use these fields.
        initPhoto(getRootView());
        initPermissionsView(getRootView());
        initCameraControllers();

        if (getArguments() != null) {
            // The camera id is read here, after the controllers exist. It takes effect the next
            // time addCameraView builds a preview view.
            mCurrentPhotoCameraId = getArguments().getInt("defaultCameraId", 0);
        }
    }

    @Override
    protected void onSafeVisibilityChanged(boolean visibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(visibleToUser, isHappenedInSetUserVisibleHintMethod);
        // The preview exists only while the fragment is visible to the user. Hiding it saves its
        // state in removeCameraView, and showing it rebuilds the view in addCameraView.
        if (visibleToUser) {
            addCameraView();
        } else {
            removeCameraView();
        }
    }

    @Override
    protected void onSafeStart() {
        super.onSafeStart();
        // Audio focus is requested on start and given up on stop, so voice playback and recording
        // only hold focus while the fragment is started.
        AudioUtil.requestFocus(getContext());
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        AudioUtil.abandonAudioFocus(getContext());
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Step one of the gallery flow. The picker returns path lists under select_result and
        // select_result_thumb. Only the first entry of each is used, and the video path is handed
        // to CropVideoActivity under the crop request code.
        if (requestCode == REQUEST_CODE_PICKER_SINGLE_VIDEO && resultCode == Activity
                .RESULT_OK && data != null) {
            List<String> paths = data
                    .getStringArrayListExtra("select_result");
            if (paths != null && !paths.isEmpty()) {
                Uri videoUri = UriUtils.parseUri(paths.get(0));
                if (videoUri != null) {
                    //to crop video
                    List<String> thumbs = data
                            .getStringArrayListExtra("select_result_thumb");
                    // A missing or empty thumbnail list is allowed. The crop activity then
                    // receives null as the thumbnail path.
                    Uri thumbUri = null;
                    if (thumbs != null && !thumbs.isEmpty()) {
                        thumbUri = UriUtils.parseUri(thumbs.get(0));
                    }
                    CropVideoActivity.launchForResult(this,
                            videoUri.getPath(),
                            thumbUri == null ? null : thumbUri.getPath(),
                            REQUEST_CODE_CROP_VIDEO);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_VIDEO && resultCode == Activity
                .RESULT_OK && data != null) {
            if (mCameraFragmentListener != null) {
                mCameraFragmentListener.onRecordVideo(
                        UriUtils.parseUri(data.getStringExtra("thumb")),
                        UriUtils.parseUri(data.getStringExtra("uri")),
                        true);
            }
        }
    }

    public int getCurrentCameraId() {
        return mCurrentPhotoCameraId;
    }

    public void setCameraFragmentListener(CameraFragmentListener cameraFragmentListener) {
        mCameraFragmentListener = cameraFragmentListener;
    }

    private void addCameraView() {
        // Builds a view only when the container is empty, so repeated visible events do not stack
        // several previews.
        if (mCameraViewLayout.getChildCount() <= 0) {
            mRecordPreviewView = new RecordSurfaceView(getActivity(), getLoginAccount()
                    .getFileStoreManager().getVideoRecordCacheDir(),
                    mRecordSize, mCurrentPhotoCameraId, RECORD_TIME_MIN, RECORD_TIME_MAX_SHORT);
            // Restores the photo or record mode saved by removeCameraView or switchControllerMode.
            // On the first build the preview view's own default mode applies.
            if (mCurrentRecordSurfaceViewMode != null) {
                mRecordPreviewView.setMode(mCurrentRecordSurfaceViewMode);
            }
            int previewWidth = mRecordPreviewView.getPreviewWidth();
            int previewHeight = mRecordPreviewView.getPreviewHeight();
            LogUtils.d("demo", "预览区previewWidth--->" + previewWidth);
            LogUtils.d("demo", "预览区previewHeight--->" + previewHeight);
            mRecordPreviewView.setRecordSurfaceListener(new RecordSurfaceView.RecordSurfaceListener
                    () {
                @Override
                public void onChange(int viewWidth, int viewHeight) {
                }

                @Override
                public void onException(ClientException exception) {
                    if (exception != null) {
                        // Error code 1 is shown with the missing-camera-permission text and code 2
                        // with the missing-audio-permission text. Any other code is reported with
                        // its wrapped exception if there is one. Only when no exception is wrapped
                        // is the generic recording-error toast shown as well.
                        if (exception.getCode() == 1) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                    .record_video_miss_camera_permission));
                            ExceptionLogUtils.postCatchedException("Video", PetStringUtil
                                    .getString(R.string.record_video_miss_camera_permission));
                        } else if (exception.getCode() == 2) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                    .record_video_miss_audio_permission));
                            ExceptionLogUtils.postCatchedException("Video", PetStringUtil
                                    .getString(R.string.record_video_miss_audio_permission));
                        } else {
                            if (exception.getException() != null) {
                                ExceptionLogUtils.postCatchedException("Video", "", exception
                                        .getException());
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                        .record_video_error));
                                ExceptionLogUtils.postCatchedException("Video",
                                        PetStringUtil.getString(R.string.record_video_error));
                            }
                        }
                    }
                }

            });

            mCameraViewLayout.addView(mRecordPreviewView);

            // Gives the controller pager the screen height left below the preview after a fixed 96
            // dp. Example: a 1920 px screen at density 3 (96 dp = 288 px) with a 1080 px preview
            // leaves 1920 - 288 - 1080 = 552 px.
            ViewGroup.LayoutParams params = mControllerViewPager.getLayoutParams();
            params.height = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(),
                    96) - previewHeight;
            mControllerViewPager.setLayoutParams(params);

            // Syncs the video controller buttons with whatever duration the new recorder reports.
            // The host is told the view is ready only after it is attached and sized.
            checkVideoStatus();

            if (mCameraFragmentListener != null) {
                mCameraFragmentListener.onCameraViewReady();
            }
        }
    }

    private void removeCameraView() {
        if (mRecordPreviewView != null) {
            // Saves mode and camera id before the view is dropped, so that addCameraView can
            // rebuild it in the same state.
            mCurrentRecordSurfaceViewMode = mRecordPreviewView.getMode();
            mCurrentPhotoCameraId = mRecordPreviewView.getCurrentCameraId();
        }

        mCameraViewLayout.removeAllViews();
    }

    private void initPhoto(View root) {
        mRoot = root.findViewById(R.id.root);
        mCameraViewLayout = (FrameLayout) root.findViewById(R.id.camera);
    }

    private void initCameraControllers() {
        // Each option defaults to true when no arguments were set, which matches the defaults used
        // when reading the bundle.
        boolean enableFunnyVoice = true;
        boolean enableLocalVideo = true;
        boolean enableLongVideo = true;
        if (getArguments() != null) {
            enableFunnyVoice = getArguments().getBoolean("enableFunnyVoice", true);
            enableLocalVideo = getArguments().getBoolean("enableLocalVideo", true);
            enableLongVideo = getArguments().getBoolean("enableLongVideo", true);
        }

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        mCameraPhotoControllFragment = CameraPhotoControllFragment.newInstance(enableFunnyVoice);
        mCameraVideoControllFragment = CameraVideoControllFragment.newInstance(enableLocalVideo, enableLongVideo);
        // The list order fixes the pager positions. The photo controller must stay at index 0 and
        // the video controller at index 1, because isSwitchPhotoControllerMode and
        // switchControllerMode rely on those indexes.
        fragmentList.add(mCameraPhotoControllFragment);
        fragmentList.add(mCameraVideoControllFragment);
        mCameraPhotoControllFragment.setPhotoControllFragmnetListener(new CameraPhotoControllFragment.CameraPhotoControllFragmentListener() {

            @Override
            public void onClickTakePicture() {
                // A tap before a preview view exists throws inside this block. Like any other
                // failure here, it is printed and the tap is dropped.
                try {
                    mRecordPreviewView.getTakePicturer().takePicture(new RecorderCamera
                            .TakePictureCallback() {
                        @Override
                        public void takePicture(byte[] bitmap) {
                            // The JPEG bytes arrive in the callback. The flash is turned off
                            // first, and decoding is queued off this callback through
                            // MyImageRunnable.
                            closeFlashMode();
                            AsyncQueueExecutor.getInstance().execute(new MyImageRunnable(bitmap));
                        }
                    });
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onClickSounds(boolean show) {
                if (show) {
                    showFunnyVoicesFragment();
                } else {
                    hideFunnyVoicesFragment();
                }
            }

            @Override
            public void onPlayVoice() {
                //播放音效
                if (mCurrentVoiceUri != null) {
                    playVoice(mCurrentVoiceUri, true);
                }
            }

            @Override
            public void onStopPlayVoice() {
                if (mCurrentAudioPlayer != null) {
                    mCurrentAudioPlayer.stopPlaying();
                }
            }

        });

        mCameraVideoControllFragment.setVideoControllFragmentListener(new
                CameraVideoControllFragment.CameraVideoControllFragmentListener() {
            @Override
            public void onClickDelete() {
                if (mRecordPreviewView != null) {
                    // Removes the last part and then refreshes the buttons. checkVideoStatus shows
                    // the delete button in its second state whenever the recorder reports
                    // isLastVideoPartDelete.
                    mRecordPreviewView.getRecorder().removeLastVideoPart();
                    checkVideoStatus();
                }
            }

            @Override
            public void onClickRecordDone() {
                recordDone();
            }

            @Override
            public void onStartRecord() {
                if (mRecordPreviewView != null && mCameraVideoControllFragment != null) {
                    // If the recorder reports that it cancelled a pending removal of the last
                    // part, the tap only redraws the progress view and no new recording starts.
                    if (mRecordPreviewView.getRecorder().cancelRemoveLastVideoPart()) {
                        mCameraVideoControllFragment.invalidateRecordProgressView();
                    } else {
                        // On a successful start, the progress view is bound to the recorder's
                        // video model and the 50-tick polling loop in refreshProgressView begins.
                        // If the start fails, only a toast is shown and isRecording stays false.
                        if (mRecordPreviewView.getRecorder().startRecord()) {
                            isRecording = true;
                            mCameraVideoControllFragment.hideOptionLayout();
                            mCameraVideoControllFragment.setRecordProgressViewData
                                    (mRecordPreviewView.getRecorder().getVideoModel());
                            refreshProgressView();
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.record_video_error));
                        }
                    }
                }
            }

            @Override
            public void onPauseRecord() {
                // The guard makes a pause without an active recording a no-op. Clearing
                // isRecording also ends the refreshProgressView loop at its next tick.
                if (isRecording) {
                    isRecording = false;
                    if (mRecordPreviewView != null) {
                        mRecordPreviewView.getRecorder().pauseRecord();
                    }
                    if (mCameraVideoControllFragment != null) {
                        mCameraVideoControllFragment.hideProgressText();
                        checkVideoStatus();
                    }
                }
            }

            @Override
            public void onClickPicker() {
                UmengStatistics.addStatisticEvent(UmengStatistics.SHARE_VIDEO_CHOOSE_LOCAL_FILE);
                // Asks the gallery picker for a single item. The answer returns through
                // onSafeActivityResult with REQUEST_CODE_PICKER_SINGLE_VIDEO.
                MultiMediaSelectorActivity.launchSingleForResult(CameraFragment.this,
                        1, REQUEST_CODE_PICKER_SINGLE_VIDEO);
            }

            @Override
            public void onSwap(int direction) {
                if (mRecordPreviewView != null && mCameraVideoControllFragment != null) {
                    // The recorder limit and the progress view's maximum are always changed
                    // together, so the bar's scale matches the point where auto-stop happens. Any
                    // other direction value keeps both limits and only redraws the view.
                    if (direction == VideoDurationSwapView.DIRECTION_SHORT) {
                        mRecordPreviewView.getRecorder().setMaxRecordTime(RECORD_TIME_MAX_SHORT);
                        mCameraVideoControllFragment.setRecordProgressMaxDuration(RECORD_TIME_MAX_SHORT);
                    } else if (direction == VideoDurationSwapView.DIRECTION_LONG) {
                        mRecordPreviewView.getRecorder().setMaxRecordTime(RECORD_TIME_MAX_LONG);
                        mCameraVideoControllFragment.setRecordProgressMaxDuration(RECORD_TIME_MAX_LONG);
                    }
                    mCameraVideoControllFragment.invalidateRecordProgressView();
                }
            }

        });

        mControllerViewPager = (FixedViewPager) getRootView().findViewById(R.id
                .controller_view_pager);
        // Swiping is disabled. Pages change only through switchControllerMode.
        mControllerViewPager.setCanScroll(false);
        mControllerFragmentAdapter = new ControllerFragmentAdapter(getChildFragmentManager());
        mControllerFragmentAdapter.setData(fragmentList);
        mControllerViewPager.setAdapter(mControllerFragmentAdapter);
    }

    private void recordDone() {
        // The whole finish sequence runs on a background thread. Every UI change inside it is
        // posted back with runOnUiThread, and each result branch ends by hiding the progress
        // dialog and refreshing the buttons.
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordPreviewView != null) {
                    //视频录制完成，合成操作
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //合成前界面进行loading提示
                            showProgress(getString(R.string.record_camera_progress_message));
                        }
                    });
                    try {
                        // Waits half a second after posting the loading dialog before the
                        // recorder's recordDone call is made on this thread.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //录制完成
                    int result = mRecordPreviewView.getRecorder().recordDone();
                    // Result 1 means the parts were merged into the target file. A one-frame JPEG
                    // thumbnail is then extracted at the record size; a 480 by 480 size, for
                    // example, passes the string "480x480". Result 0 and result -1 each show their
                    // own toast, and every other value shows a generic one.
                    if (result == 1) {
                        //提取缩略图
                        File thumbTmpFile = new File(getLoginAccount()
                                .getFileStoreManager().getImageProcessCacheDir(),
                                System.nanoTime() + ".jpg");
                        boolean captureThumbnail = FFmpegUtils.captureThumbnail(
                                mRecordPreviewView.getRecorder().getVideoModel().getTargetFile(),
                                thumbTmpFile,
                                mRecordSize.getWidth() + "x" + mRecordSize.getHeight(), 1);
                        if (captureThumbnail) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checks the preview view again, because it may have been
                                    // removed while the merge and extraction ran off the main
                                    // thread.
                                    if (mRecordPreviewView != null) {
                                        hideProgress();
                                        checkVideoStatus();
                                        if (mCameraFragmentListener != null) {
                                            mCameraFragmentListener.onRecordVideo(Uri.fromFile
                                                            (
                                                                    thumbTmpFile
                                                            ),
                                                    Uri.fromFile((new File(mRecordPreviewView
                                                            .getRecorder().getVideoModel()
                                                            .getTargetFile().getAbsolutePath())))
                                                    ,
                                                    false);
                                        }
                                    }

                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    checkVideoStatus();
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                            .render_video_thumb_error));
                                }
                            });
                        }
                    } else if (result == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                checkVideoStatus();
                                Toast.makeText(getActivity(), R.string.pet_text_2170, Toast
                                        .LENGTH_SHORT).show();
                            }
                        });
                    } else if (result == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                checkVideoStatus();
                                Toast.makeText(getActivity(), R.string
                                        .render_video_error_miss_permission, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                checkVideoStatus();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                        .pet_text_1315));
                            }
                        });
                    }
                }
            }
        });
    }

    private void initFunnyVoicesFragment() {
        // The voices fragment is created and attached only once. Later calls return at once, and
        // showFunnyVoicesFragment only toggles the container's visibility.
        if (mFunnyVoicesFragment == null) {
            mFunnyVoicesFragment = FunnyVoicesFragment.newInstance();
            mFunnyVoicesFragment.setFunnyVoicesFragmentListener(new FunnyVoicesFragment
                    .FunnyVoicesFragmentListener() {
                @Override
                public void onChoiceVoice(String voiceMaskUrl, File voiceFile) {
                    hideFunnyVoicesFragment();
                    mCameraPhotoControllFragment.switchDisplayBarMode();
                    // A non-empty mask path puts that image on the shutter button, previews the
                    // voice once and keeps its uri for onPlayVoice. An empty path resets the
                    // button image and forgets the voice, so later shutter taps play nothing.
                    if (!TextUtils.isEmpty(voiceMaskUrl)) {
                        mCameraPhotoControllFragment.setTakePictureButtonImage(Uri.fromFile(new
                                File(voiceMaskUrl)));
                        if (voiceFile != null) {
                            Uri uri = Uri.fromFile(voiceFile);
                            playVoice(uri, false);
                            mCurrentVoiceUri = uri;
                        } else {
                            mCurrentVoiceUri = null;
                        }
                    } else {
                        mCameraPhotoControllFragment.setTakePictureButtonImage(null);
                        mCurrentVoiceUri = null;
                    }
                }
            });

            // Attached through getFragmentManager rather than the child manager used by the pager.
            // commitAllowingStateLoss lets the commit go ahead even after the state has been
            // saved.
            getFragmentManager().beginTransaction().replace(R
                    .id.funny_voice_fragment, mFunnyVoicesFragment).commitAllowingStateLoss();
        }
    }

    public void onCheckLightGrating(boolean isCheck) {
        if (isCheck) {
            // Shows or hides the grid overlay. The overlay does not affect capture.
            getRootView().findViewById(R.id.gridLineView).setVisibility(View.VISIBLE);
        } else {
            getRootView().findViewById(R.id.gridLineView).setVisibility(View.GONE);
        }
    }

    public void onCheckCamera(int cameraId) {
        // Changes nothing while no preview view exists, so the id passed in is also dropped in
        // that case.
        if (mRecordPreviewView != null) {
            mCurrentPhotoCameraId = cameraId;
            mRecordPreviewView.getTools().setCamera(cameraId);
        }
    }

    public void toggleFlashMode() {
        if (mRecordPreviewView != null) {
            mRecordPreviewView.getTools().toggleFlashMode();
        }
    }

    public void closeFlashMode() {
        if (mRecordPreviewView != null) {
            // Called after each photo capture, so the flash is off for the next shot until toggled
            // again.
            mRecordPreviewView.getTools().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    private void playVoice(Uri audioPath, boolean isLooping) {
        // A single player is created lazily and reused for every voice. startPlaying is called on
        // it both for the one-off preview and for looped playback.
        if (null == mCurrentAudioPlayer) {
            mCurrentAudioPlayer = new AudioPlayer();
        }
        mCurrentAudioPlayer.startPlaying(getActivity(), audioPath, null, isLooping);
    }

    private void showFunnyVoicesFragment() {
        getRootView().findViewById(R.id.funny_voice_fragment).setVisibility(View.VISIBLE);
        initFunnyVoicesFragment();
    }

    private void hideFunnyVoicesFragment() {
        getRootView().findViewById(R.id.funny_voice_fragment).setVisibility(View.GONE);
    }

    public boolean isSwitchPhotoControllerMode() {
        if (mControllerViewPager != null) {
            // True only when the photo controller page (index 0) is current. It is false before
            // the pager exists.
            return mControllerViewPager.getCurrentItem() == 0;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when at most 1 unit of video is recorded and no progress dialog is
     * showing. When more is recorded, it shows a non-cancelable confirm dialog and returns false,
     * and the runnable then runs later, only if the user confirms, after every part has been
     * deleted.
     */
    public boolean canCloseVideoControllerMode(final Runnable runnable) {
        boolean canClose = false;
        if (mRecordPreviewView != null && mRecordPreviewView.getRecorder().getDuration() > 1) {
            new DraviDorDialogBuilder(getActivity()).theme(Theme.LIGHT)
                    .title(R.string.pet_text_1362)
                    .content(R.string.record_camera_exit_dialog_message)
                    .positiveText(R.string.pet_text_ok)
                    .negativeText(R.string.cancel)
                    .positiveColor(ContextCompat.getColor(BaseApplication
                            .app, R.color.light_theme_text_color_primary))
                    .negativeColor(ContextCompat.getColor(BaseApplication
                            .app, R.color.light_theme_text_color_primary))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            if (mRecordPreviewView != null) {
                                mRecordPreviewView.getRecorder().cleanAllParts();
                            }
                            checkVideoStatus();
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    })
                    .cancelable(false)
                    .show();
        } else {
            if (!isProgressShowing()) {
                canClose = true;
            }
        }
        return canClose;
    }

    public void switchControllerMode(boolean toTakePhotoController) {
        // Does nothing unless both the pager and the preview view exist. In that case the
        // requested mode is not stored either.
        if (mControllerViewPager != null && mRecordPreviewView != null) {
            if (toTakePhotoController) {
                mControllerViewPager.setCurrentItem(0, false);
                // Root touch events go to the video controller's listener only in record mode, and
                // are detached again for photo mode.
                mRoot.setOnTouchListener(null);
                mCurrentRecordSurfaceViewMode = RecordSurfaceView.Mode.TakePicture;
                mRecordPreviewView.setMode(RecordSurfaceView.Mode.TakePicture);
            } else {
                // The voices panel belongs to the photo controls, so it is closed before the video
                // page is shown.
                hideFunnyVoicesFragment();
                mControllerViewPager.setCurrentItem(1, false);
                mRoot.setOnTouchListener(mCameraVideoControllFragment.getTouchListener());
                mCurrentRecordSurfaceViewMode = RecordSurfaceView.Mode.Record;
                mRecordPreviewView.setMode(RecordSurfaceView.Mode.Record);
            }
        }
    }

    private void checkVideoStatus() {
        if (mCameraVideoControllFragment != null && mRecordPreviewView != null) {
            // A zero duration resets the video controls to their initial state: no delete, done or
            // timer, the option layout showing and the progress cleared. Otherwise the options are
            // hidden, and the done button is shown disabled below 3000 and enabled from 3000 on.
            if (mRecordPreviewView.getRecorder().getDuration() == 0) {
                mCameraVideoControllFragment.hideDeleteButton();
                mCameraVideoControllFragment.hideDoneButton();
                mCameraVideoControllFragment.hideProgressText();
                mCameraVideoControllFragment.showOptionLayout();
                mCameraVideoControllFragment.clearRecordProgress();
                mCameraVideoControllFragment.hideDeleteButton();
            } else {
                if (mRecordPreviewView.getRecorder().isLastVideoPartDelete()) {
                    mCameraVideoControllFragment.showDeleteButton(true);
                } else {
                    mCameraVideoControllFragment.showDeleteButton(false);
                }
                if (mRecordPreviewView.getRecorder().getDuration() < 3000) {
                    mCameraVideoControllFragment.showDoneButton(false);
                } else {
                    mCameraVideoControllFragment.showDoneButton(true);
                }
                mCameraVideoControllFragment.hideOptionLayout();
            }
        }
    }

    private void refreshProgressView() {
        // Each tick is posted to the UI thread and schedules the next tick 50 later, for as long
        // as isRecording stays true. Example: with the short limit of 10000, about 200 ticks run
        // before the duration reaches the limit.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecordPreviewView != null && mCameraVideoControllFragment != null) {
                    // Reaching the limit pauses and finishes the recording automatically, once.
                    // Clearing isRecording first keeps a later tick from calling recordDone again.
                    if (mRecordPreviewView.getRecorder().getDuration() >= mRecordPreviewView
                            .getRecorder().getMaxRecordTime()) {
                        if (isRecording) {
                            isRecording = false;
                            mRecordPreviewView.getRecorder().pauseRecord();
                            recordDone();
                        }
                    } else if (isRecording) {
                        mCameraVideoControllFragment.invalidateRecordProgressView();
                        mCameraVideoControllFragment.showProgressText((int)
                                mRecordPreviewView.getRecorder().getDuration());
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

    private void showProgress(String message) {
        // Each call builds a new indeterminate, non-cancelable dialog and overwrites the stored
        // reference without dismissing any earlier dialog.
        mProgressDialog = new DraviDorDialogBuilder(getActivity()).theme(Theme.LIGHT)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private boolean isProgressShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Turns the JPEG bytes from one capture into a mirrored or rotated, cropped bitmap on the
     * AsyncQueueExecutor thread, so the listener's image callbacks are also made on that thread.
     */
    private class MyImageRunnable implements Runnable {

        /**
         * Cleared as soon as a bitmap has been decoded and again in the finally block, so the
         * large byte array is released early.
         */
        private byte[] image = null;

        public MyImageRunnable(byte[] image) {
            this.image = image;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            Bitmap cropedBitmap = null;
            try {
                Matrix matrix = null;
                // The start callback is made before any decoding. On the normal path it is
                // followed by exactly one complete or fail callback, but a runtime exception
                // thrown out of run produces neither.
                if (mCameraFragmentListener != null) {
                    mCameraFragmentListener.onCreateImageStart();
                }
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mRecordPreviewView.getCurrentCameraId(), info);
                // A horizontal flip is set up only when both the camera id lookup and the
                // recorder's preview parameters report a front-facing camera.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && mRecordPreviewView
                        .getRecorder().getPreviewParams().cameraInfo.facing == Camera
                        .CameraInfo.CAMERA_FACING_FRONT) {
                    matrix = new Matrix();
                    matrix.postScale(-1, 1);
                }
                // The decode bound is 1080 by 1080 in every case. The orientation branches set the
                // same values.
                int maxWidth = 1080;
                int maxHeight = 1080;
                int rotate = 0;
                try {
                    ExifInterface exif = new ExifInterface();
                    exif.readExif(image);
                    Integer orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
                    // Standard EXIF orientation values map to rotations: 6 to 90, 8 to 270 and 3
                    // to 180 degrees, while 1 and any other value leave the rotation at 0.
                    if (orientation != null) {
                        if (orientation == 6) {
                            rotate = 90;
                            maxWidth = 1080;
                            maxHeight = 1080;
                        } else if (orientation == 8) {
                            rotate = 270;
                            maxWidth = 1080;
                            maxHeight = 1080;
                        } else if (orientation == 3) {
                            rotate = 180;
                            maxWidth = 1080;
                            maxHeight = 1080;
                        } else if (orientation == 1) {
                            rotate = 0;
                            maxWidth = 1080;
                            maxHeight = 1080;
                        }
                    }
                    if (rotate != 0) {
                        if (matrix == null) {
                            matrix = new Matrix();
                        }
                        matrix.setRotate(rotate);
                    }
                } catch (IOException ex) {
                    Log.e("CWAC-Camera", "Exception parsing JPEG", ex);
                }
                // Decodes a down-sampled bitmap bounded by the maximum size. A null result goes
                // straight to the fail callback.
                bitmap = BitmapUtils.decodeSampledBitmapFromBytes(image, maxWidth, maxHeight);
                if (bitmap != null) {
                    //必须释放掉
                    image = null;
                    System.gc();
                    if (matrix != null) {
                        // The transformed copy replaces the decoded bitmap, and the original is
                        // recycled right away, so at most two full bitmaps exist at once.
                        Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                                .getHeight(), matrix, true);
                        if (temp != null) {
                            //必须释放掉
                            bitmap.recycle();
                            //必须释放掉
                            System.gc();
                            bitmap = temp;
                        }
                    }
                    // Only a non-null cropped bitmap is handed to the listener. Returning here
                    // skips the fail callback, and the finally block still runs.
                    cropedBitmap = BitmapUtils.cropPictureHeightWithWidth(bitmap, 0);
                    if (cropedBitmap != null) {
                        if (mCameraFragmentListener != null) {
                            mCameraFragmentListener.onCreateImageComplete(cropedBitmap);
                        }
                        return;
                    }
                }

                if (mCameraFragmentListener != null) {
                    mCameraFragmentListener.onCreateImageFail();
                }
            } finally {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Recycles the intermediate bitmap unless it is the same object as the
                    // delivered crop, so the bitmap given to the listener is never recycled here.
                    if (!bitmap.equals(cropedBitmap)) {
                        bitmap.recycle();
                    }
                }
                //必须释放掉
                image = null;
                //必须释放掉
                System.gc();
            }
        }
    }

    private void initPermissionsView(View root) {
        mPermissionTipLayout = root.findViewById(R.id.get_permissions_layout);
    }

    public boolean hasPermissions() {
        // True only when the permission tip layout exists and is GONE. Any other visibility means
        // permissions are treated as missing.
        return mPermissionTipLayout != null && mPermissionTipLayout.getVisibility() == View.GONE;
    }

    /**
     * Serves the controller fragments in the order given to setData. Pager position 0 is the photo
     * controller and position 1 the video controller.
     */
    private class ControllerFragmentAdapter extends FragmentStatePagerAdapter {

        public ControllerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        private List<Fragment> mFragments;

        /**
         * Keeps its own copy of the list, turns null into an empty list, and notifies the pager so
         * its page count is refreshed.
         */
        public void setData(List<Fragment> fragments) {
            if (fragments == null) {
                mFragments = new ArrayList<Fragment>();
            } else {
                mFragments = new ArrayList<Fragment>(fragments);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * Callbacks to the host screen for camera readiness, finished videos and the progress of photo
     * processing. The image callbacks are made from the AsyncQueueExecutor thread, and the others
     * from the main thread.
     */
    public interface CameraFragmentListener {

        public void onCameraViewReady();

        /**
         * isCrop is true for a gallery video that came back from the crop activity and false for a
         * video recorded in the app. The thumb uri comes from the crop result or from the
         * extracted JPEG.
         */
        public void onRecordVideo(Uri thumb, Uri video, boolean isCrop);

        public void onCreateImageStart();

        /**
         * Receives the final cropped bitmap. The bitmap is not recycled by this class after it is
         * delivered.
         */
        public void onCreateImageComplete(Bitmap image);

        public void onCreateImageFail();
    }

}

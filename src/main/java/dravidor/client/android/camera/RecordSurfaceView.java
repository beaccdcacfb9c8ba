/*
 * A camera view that shows a live preview and records video and audio in parts, or takes still
 * pictures, into a VideoModel under a cache directory. The SurfaceHolder callback drives the
 * lifecycle: surface creation builds a fresh VideoModel and then opens the camera and microphone,
 * and surface destruction stops both and clears the recorded parts. Tools, Recorder and
 * TakePicturer are inner helpers handed out by getters, and they act on the outer view's shared
 * camera, audio, model and preview-params fields. Recording needs a created surface and successful
 * camera and audio opens, and pauseRecord only acts after startRecord succeeded. Failures go to
 * the RecordSurfaceListener as ClientException instances.
 */
package dravidor.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;

import dravidor.client.android.camera.recorder.RecorderAudio;
import dravidor.client.android.camera.recorder.RecorderCamera;
import dravidor.client.android.camera.recorder.model.VideoModel;

public class RecordSurfaceView extends SurfaceView {
    /**
     * Codes carried by ClientException to onException: the camera one comes from restartCamera,
     * the audio one from initAudio, and the start and pause ones from Recorder.startRecord and
     * Recorder.pauseRecord.
     */
    public static final int EXCEPTION_CODE_CAMERA_OPEN_ERROR = 1;
    public static final int EXCEPTION_CODE_AUDIO_OPEN_ERROR = 2;
    public static final int EXCEPTION_CODE_START_RECORD_ERROR = 3;
    public static final int EXCEPTION_CODE_PAUSE_RECORD_ERROR = 4;

    /**
     * Stored as the boolean mCurrentRecordMode, where Record maps to true and TakePicture to
     * false, and passed to RecorderCamera.initCamera.
     */
    public enum Mode {
        Record,
        TakePicture,
    }

    private File mRecordCacheDir;
    /**
     * Compared by identity against the RecordSize constants in setPreviewSize,
     * setSquarePreviewSize and startRecord, so it must be one of those shared instances.
     */
    private RecordSize mRecordSize = RecordSize._480_480;
    private RecordSurfaceListener mRecordSurfaceListener;

    // ==========================================================================
    // FIELDS
    // ==========================================================================

    private Tools mTools;
    private Recorder mRecorder;
    private TakePicturer mTakePicturer;

    /**
     * Set true only after both camera and audio startRecord return; pauseRecord does nothing
     * unless it is true.
     */
    private boolean mRecordingStatus = false;
    /**
     * Lower bound checked by recordDone against the VideoModel duration; shorter recordings return
     * 0 and keep their parts.
     */
    private int mMinRecordTime = 0;
    private int mMaxRecordTime = 0;
    /**
     * Remembered across surface recreation, so the next surfaceCreated reopens the same camera;
     * toggleCamera flips it between the front and back facing ids.
     */
    private int mCurrentCameraId = 0;
    private boolean mCurrentRecordMode = true;

    /**
     * Replaced on every surface creation and cleaned and nulled on destruction, so recorded parts
     * do not survive a surface being recreated.
     */
    private VideoModel mVideoModel;
    private RecorderCamera mRecorderCamera;
    private RecorderAudio mRecorderAudio;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; setMode and restartCamera use it
     * to decide whether preview can start right away.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Result of the last camera open, set to null when the open returns null; startRecord refuses
     * to run while it is null.
     */
    private RecorderCamera.PreviewParams mPreviewParams;
    private RecorderAudio.AudioParams mAudioParams;

    /**
     * Intended preview area derived from screen size in setPreviewSize, as opposed to mViewWidth
     * and mViewHeight, which are the layout size actually applied to the view.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;

    private int mViewWidth;
    private int mViewHeight;
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceTextureAvailable(surface);
        }

        // Size changes are ignored; the camera is only reopened on surface creation, on setMode or
        // on a camera switch.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceTextureDestroyed();
        }
    };

    // ==========================================================================
    // METHODS
    // ==========================================================================

    public RecordSurfaceView(Context context, File recordCacheDir, RecordSize recordSize,
                            int defaultCameraId, int defaultMinRecordTime,
                            int defaultMaxRecordTime) {
        super(context);
        init(recordCacheDir, recordSize, defaultCameraId, defaultMinRecordTime,
                defaultMaxRecordTime);
    }

    private void init(File recordCacheDir, RecordSize recordSize,
                            int defaultCameraId, int defaultMinRecordTime, int defaultMaxRecordTime) {
        mRecordCacheDir = recordCacheDir;
        mTools = new Tools();
        mRecorder = new Recorder();
        mTakePicturer = new TakePicturer();

        mCurrentCameraId = defaultCameraId;
        mMinRecordTime = defaultMinRecordTime;
        mMaxRecordTime = defaultMaxRecordTime;
        mRecordSize = recordSize;
        // Runs in the constructor, so the layout params are set before the view is attached and
        // setSquarePreviewSize can later reuse them.
        setPreviewSize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so surface events drive camera and audio
        // only while the view is in a window.
        getHolder().addCallback(mCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHolder().removeCallback(mCallback);
    }

    /**
     * Reuses the existing RecorderCamera when one is kept from an earlier surface and lets
     * restartCamera do the stop, open and preview work.
     */
    private void initCamera() {
        if (mRecorderCamera == null) {
            mRecorderCamera = new RecorderCamera();
        }

        restartCamera(mCurrentCameraId, mCurrentRecordMode);
    }

    private void initAudio() {
        if (mRecorderAudio == null) {
            mRecorderAudio = new RecorderAudio();
        }

        // A null result means the microphone could not be opened; mRecorderAudio stays non-null
        // either way.
        mAudioParams = mRecorderAudio.initAudio(getContext());
        if (mAudioParams != null) {
            // 参数设置正确，已打开
            Log.d("demo", "RecorderAudio sampleRateInHz--->" + mAudioParams.sampleRateInHz);
            Log.d("demo", "RecorderAudio audioFormat--->" + mAudioParams.audioFormat);
            Log.d("demo", "RecorderAudio bufferSize--->" + mAudioParams.bufferSize);
            Log.d("demo", "RecorderAudio channelConfig--->" + mAudioParams.channelConfig);
        } else {
            // 参数设置错误，麦克风无法打开
            if (mRecordSurfaceListener != null) {
                mRecordSurfaceListener.onException(new ClientException(EXCEPTION_CODE_AUDIO_OPEN_ERROR));
            }
        }
    }

    /**
     * Releases camera and audio and, when a surface exists, reopens both through
     * surfaceTextureAvailable in the new mode, which also replaces the VideoModel and cleans any
     * recorded parts.
     */
    public void setMode(@NonNull Mode mode) {
        mCurrentRecordMode = (mode == Mode.Record);

        if (mRecorderCamera != null) {
            try {
                mRecorderCamera.setFlashMode("off");
                mRecorderCamera.stopPreview();
                // Nulling forces initCamera to build a new RecorderCamera; if stopping throws
                // first, the old instance stays and is reused.
                mRecorderCamera = null;
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
        }

        if (mRecorderAudio != null) {
            mRecorderAudio.stopListener();
            mRecorderAudio = null;
        }

        // 重新初始化资源
        if (mSurfaceHolder != null) {
            // Without a surface only the mode is stored; the next surfaceCreated opens the camera
            // in that mode.
            surfaceTextureAvailable(mSurfaceHolder);
        }
    }

    public Mode getMode() {
        return mCurrentRecordMode ? Mode.Record : Mode.TakePicture;
    }

    public Tools getTools() {
        return mTools;
    }

    public int getCurrentCameraId() {
        return mCurrentCameraId;
    }

    public Recorder getRecorder() {
        return mRecorder;
    }

    public TakePicturer getTakePicturer() {
        return mTakePicturer;
    }

    /**
     * Stores the id and mode even when no camera object exists, so a later surface creation opens
     * that camera; otherwise it stops the preview, reopens with the view's measured size and
     * starts preview on the current holder.
     */
    private void restartCamera(int cameraId, boolean isRecordMode) {
        mCurrentCameraId = cameraId;
        mCurrentRecordMode = isRecordMode;

        if (mRecorderCamera != null) {
            try {
                // A failure to stop is reported but does not prevent the reopen below.
                mRecorderCamera.stopPreview();
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
            try {
                // Only the two RecorderCamera exception types are caught here; anything else
                // initCamera throws reaches the caller of restartCamera.
                mPreviewParams = mRecorderCamera.initCamera(getContext(), mCurrentCameraId,
                        isRecordMode, getMeasuredWidth(), getMeasuredHeight());
                if (mPreviewParams != null) {
                    // 参数设置正确，已打开
                    Log.d("demo", "RecordCamera width--->" + getMeasuredWidth() + " height--->" + getMeasuredHeight());
                    Log.d("demo", "RecordCamera previewSize--->" + mPreviewParams.previewSize.width + ":" + mPreviewParams.previewSize.height + "   === " + ((double) mPreviewParams.previewSize.height / (double) mPreviewParams.previewSize.width));
                    Log.d("demo", "RecordCamera pictureSize--->" + mPreviewParams.pictureSize.width + ":" + mPreviewParams.pictureSize.height + "   === " + ((double) mPreviewParams.pictureSize.height / (double) mPreviewParams.pictureSize.width));

                    // When the camera reports a square preview, the view is shrunk to a square
                    // before preview starts.
                    if (mPreviewParams.supportPreviewSquare) {
                        setSquarePreviewSize();
                    }

                    // Preview starts here only if a surface already exists;
                    // surfaceTextureAvailable starts it again after initCamera.
                    if (mSurfaceHolder != null) {
                        try {
                            mRecorderCamera.startPreview(mVideoModel, mSurfaceHolder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // 参数设置错误，摄像头无法打开
                    if (mRecordSurfaceListener != null) {
                        mRecordSurfaceListener.onException(new ClientException(EXCEPTION_CODE_CAMERA_OPEN_ERROR));
                    }
                }
            } catch (RecorderCamera.NoSupportPreviewSizeException | RecorderCamera.NoSupportPreviewParamsException e) {
                // Both caught types are assignable to ClientException, and the listener receives a
                // new ClientException wrapping it.
                ClientException outerApiException = e;
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(outerApiException));
                }
            }
        }
    }

    /**
     * Order matters: the holder is stored first so restartCamera can start preview on it, and the
     * new VideoModel must exist before the camera preview and the audio listener are given it.
     */
    private void surfaceTextureAvailable(SurfaceHolder surface) {
        try {
            mSurfaceHolder = surface;

            // Old parts are cleaned before the model is replaced, so nothing from a previous
            // surface remains in the cache directory through this model.
            if (mVideoModel != null) {
                mVideoModel.cleanAllParts();
                mVideoModel = null;
            }
            mVideoModel = new VideoModel(mRecordCacheDir,
                    mRecordSize.width, mRecordSize.height);

            initCamera();
            // initCamera leaves mRecorderCamera non-null, and that camera is always started here,
            // even if restartCamera already started it. Any exception, including a failed audio
            // open that leaves startListener to throw, is printed and passed to the listener.
            mRecorderCamera.startPreview(mVideoModel, mSurfaceHolder);
            initAudio();
            mRecorderAudio.startListener(mVideoModel);
        } catch (Exception e) {
            e.printStackTrace();
            if (mRecordSurfaceListener != null) {
                mRecordSurfaceListener.onException(new ClientException(e));
            }
        }
    }

    /**
     * Camera and audio objects are stopped but kept, so the next surfaceCreated reuses them;
     * errors are only printed, never sent to the listener.
     */
    private void surfaceTextureDestroyed() {
        try {
            // Cleared first so a setMode call after destruction does not try to reopen on a dead
            // surface.
            mSurfaceHolder = null;

            if (mRecorderCamera != null) {
                mRecorderCamera.setFlashMode("off");
                mRecorderCamera.stopPreview();
            }
            if (mRecorderAudio != null) {
                mRecorderAudio.stopListener();
            }
            // Recorded parts are discarded whenever the surface goes away, even mid-session.
            if (mVideoModel != null) {
                mVideoModel.cleanAllParts();
                mVideoModel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    /**
     * Example with a 1080 pixel wide screen: _480_360 and _320_240 give a preview of 1080x810 and
     * a view of 1080x1440; the default branch gives a preview of 1080x1080 and a view of
     * 1080x1440; _fullScreen uses the full screen for both.
     */
    private void setPreviewSize() {
        if (mRecordSize == RecordSize._480_360) {
            // 宽高 480x360
            mPreviewWidth = ScreenUtils.getScreenWidth(getContext());
            mPreviewHeight = (int)(ScreenUtils.getScreenWidth(getContext()) * 3.f/4.f);
            mViewWidth = mPreviewWidth;
            // Integer arithmetic truncates, e.g. a width of 1081 gives 4324 / 3 = 1441.
            mViewHeight = mPreviewWidth * 4 /3;
        } else if (mRecordSize == RecordSize._320_240) {
            // 宽高 320x240
            mPreviewWidth = ScreenUtils.getScreenWidth(getContext());
            mPreviewHeight = (int)(ScreenUtils.getScreenWidth(getContext()) * 3.f/4.f);
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewWidth * 4 /3;
        } else if (mRecordSize == RecordSize._fullScreen) {
            // 全屏尺寸
            mPreviewWidth = ScreenUtils.getScreenWidth(getContext());
            mPreviewHeight = ScreenUtils.getScreenHeight(getContext());
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewHeight;
        } else {
            // 宽高 480x480
            // 或是其他尺寸也默认为此尺寸
            mPreviewWidth = ScreenUtils.getScreenWidth(getContext());
            // Reached for _480_480 and for any RecordSize that is not one of the three checked
            // instances.
            mPreviewHeight = ScreenUtils.getScreenWidth(getContext());
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewWidth * 4 /3;
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                mViewWidth, mViewHeight);
        layoutParams.width = mViewWidth;
        layoutParams.height = mViewHeight;
        // Sets a fixed pixel size on the view, so the parent cannot stretch it to another aspect
        // ratio.
        setLayoutParams(layoutParams);
        LogUtils.d("demo", "初始化viewWidth--->" + mViewWidth);
        LogUtils.d("demo", "初始化viewHeight--->" + mViewHeight);
    }

    /**
     * Full-screen keeps its full size; other sizes make the view square at the preview width, e.g.
     * 1080x1440 becomes 1080x1080, and onChange tells the listener the new size.
     */
    private void setSquarePreviewSize() {
        if (mRecordSize != RecordSize._fullScreen) {
            mViewWidth = mPreviewWidth;
            mViewHeight = mPreviewWidth;

            // Reuses the params assigned in setPreviewSize instead of creating new ones.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = mViewWidth;
            layoutParams.height = mViewHeight;
            setLayoutParams(layoutParams);
            LogUtils.d("demo", "调整后viewWidth--->" + mViewWidth);
            LogUtils.d("demo", "调整后viewHeight--->" + mViewHeight);

            if (mRecordSurfaceListener != null) {
                mRecordSurfaceListener.onChange(mViewWidth, mViewHeight);
            }
        }
    }

    public void setRecordSurfaceListener(RecordSurfaceListener listener) {
        mRecordSurfaceListener = listener;
    }

    /**
     * onChange reports a view resize after a square preview is detected; onException receives
     * every reported camera, audio and recording failure.
     */
    public interface RecordSurfaceListener {
        void onChange(int width, int height);
        void onException(ClientException e);
    }

    /**
     * Camera controls acting on the outer view's current RecorderCamera; flash calls do nothing
     * while no camera exists, and their errors go to the listener.
     */
    public class Tools {
        public void toggleFlashMode() {
            try {
                if (mRecorderCamera != null) {
                    mRecorderCamera.toggleFlashMode();
                }
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
        }

        public void toggleCamera() {
            // Front becomes back, and any other id, including back, becomes front.
            int restartCameraId = mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            setCamera(restartCameraId);
        }

        public void setFlashMode(@NonNull String flashMode) {
            try {
                if (mRecorderCamera != null) {
                    mRecorderCamera.setFlashMode(flashMode);
                }
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
        }

        /**
         * Keeps the current mode; without a camera object this only stores the id for the next
         * surface creation.
         */
        public void setCamera(int cameraId) {
            restartCamera(cameraId, mCurrentRecordMode);
        }
    }

    /**
     * Recording operations on the current VideoModel and the open camera and audio; every method
     * tolerates a missing model.
     */
    public class Recorder {
        /**
         * Two-step removal: if isLastVideoPartRemove already reports true the last part is
         * deleted, otherwise removeLastVideoPart is called, which cancelRemoveLastVideoPart can
         * undo.
         */
        public void removeLastVideoPart() {
            if (mVideoModel != null) {
                if (mVideoModel.isLastVideoPartRemove()) {
                    mVideoModel.deleteLastVideoPart();
                } else {
                    mVideoModel.removeLastVideoPart();
                }
            }
        }

        /**
         * Returns true only when isLastVideoPartRemove reported true and the cancel was applied.
         */
        public boolean cancelRemoveLastVideoPart() {
            boolean result = false;
            if (mVideoModel != null && mVideoModel.isLastVideoPartRemove()) {
                mVideoModel.cancelRemoveLastVideoPart();
                result = true;
            }
            return result;
        }

        public void cleanAllParts() {
            if (mVideoModel != null) {
                mVideoModel.cleanAllParts();
            }
        }

        public void setMaxRecordTime(int maxRecordTime) {
            mMaxRecordTime = maxRecordTime;
        }

        public int getMaxRecordTime() {
            return mMaxRecordTime;
        }

        /**
         * Returns 0 while no model exists, e.g. before the first surface is created or after it is
         * destroyed.
         */
        public long getDuration() {
            return mVideoModel == null ? 0 : mVideoModel.getDuration();
        }

        public boolean isLastVideoPartDelete() {
            return mVideoModel == null ? false : mVideoModel.isLastVideoPartRemove();
        }

        public VideoModel getVideoModel() {
            return mVideoModel;
        }

        public RecorderCamera.PreviewParams getPreviewParams() {
            return mPreviewParams;
        }

        /**
         * Returns false without notifying the listener when the surface, camera, audio or their
         * params are not ready; only an IOException is reported, with the start-record code.
         */
        public boolean startRecord() {
            boolean result = true;

            if (mVideoModel != null && mRecorderCamera != null && mRecorderAudio != null
                    && mPreviewParams != null && mAudioParams != null) {
                try {
                    // 准备录制片段文件
                    if (mRecordSize != RecordSize._fullScreen) {
                        // A new part is added before the camera and audio start so both write into
                        // that part.
                        mVideoModel.addVideoPart(getContext(), mPreviewParams);
                    } else {
                        mVideoModel.addVideoPart(getContext(), mPreviewParams);
                    }

                    LogUtils.d("demo", "startRecord----------->");

                    mRecorderCamera.startRecord();
                    mRecorderAudio.startRecord();
                    // Set only after both starts return, so a throw from either leaves pauseRecord
                    // disabled.
                    mRecordingStatus = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    if (mRecordSurfaceListener != null) {
                        mRecordSurfaceListener.onException(new ClientException(EXCEPTION_CODE_START_RECORD_ERROR));
                    }
                }
            } else {
                result = false;
            }

            return result;
        }

        /**
         * Does nothing unless startRecord succeeded since the last pause; the stop order is
         * camera, audio, then filling the end of the last part.
         */
        public void pauseRecord() {
            if (mVideoModel != null && mRecorderCamera != null
                    && mRecorderAudio != null && mRecordingStatus) {
                try {
                    LogUtils.d("demo", "pauseRecord----------->");
                    // Cleared before stopping, so a failure below still leaves the status false
                    // and a repeat pause is ignored.
                    mRecordingStatus = false;

                    mRecorderCamera.stopRecord();
                    mRecorderAudio.stopRecord();
                    // 填充结尾
                    mVideoModel.fillEndLastVideoPart();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mRecordSurfaceListener != null) {
                        mRecordSurfaceListener.onException(new ClientException(EXCEPTION_CODE_PAUSE_RECORD_ERROR));
                    }
                }
            }
        }

        /**
         * Returns -2 when camera, audio or model is missing, 0 when the duration is below
         * mMinRecordTime, 1 when VideoModel.recordDone succeeds and -1 when it fails; e.g. with a
         * minimum of 3 and a duration of 2 the result is 0 and the parts stay.
         */
        public int recordDone() {
            int result = -2;

            if (mVideoModel != null && mRecorderCamera != null && mRecorderAudio != null) {
                if (mVideoModel.getDuration() >= mMinRecordTime) {
                    if (mVideoModel.recordDone()) {
                        result = 1;
                        // Parts are cleaned after both success and failure, so the next recording
                        // starts from an empty model.
                        cleanAllParts();
                    } else {
                        result = -1;
                        cleanAllParts();
                    }
                } else {
                    result = 0;
                }
            }

            return result;
        }
    }

    /**
     * Four shared instances with a private constructor; width and height go to the VideoModel as
     * the recording size.
     */
    public static class RecordSize {
        public static final RecordSize _480_480 = new RecordSize(480, 480);
        public static final RecordSize _480_360 = new RecordSize(480, 360);
        public static final RecordSize _320_240 = new RecordSize(320, 240);
        /**
         * Holds 0x0 until initFullScreenRecordSize fills in the screen size; setPreviewSize itself
         * reads the screen directly rather than these fields.
         */
        public static final RecordSize _fullScreen = new RecordSize(0, 0);

        private RecordSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static RecordSize initFullScreenRecordSize(Context context) {
            // This mutates the shared _fullScreen constant, so every holder of it sees the new
            // size. The fields take the screen width and the screen height.
            _fullScreen.width = ScreenUtils.getScreenWidth(context);
            _fullScreen.height = ScreenUtils.getScreenHeight(context);
            return _fullScreen;
        }

        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public class TakePicturer {
        public void takePicture(RecorderCamera.TakePictureCallback pictureCallback) {
            try {
                // When no camera exists the call throws, and the exception is wrapped and sent to
                // the listener like any other failure.
                mRecorderCamera.takePicture(pictureCallback);
            } catch (Exception e) {
                if (mRecordSurfaceListener != null) {
                    mRecordSurfaceListener.onException(new ClientException(e));
                }
            }
        }
    }
}

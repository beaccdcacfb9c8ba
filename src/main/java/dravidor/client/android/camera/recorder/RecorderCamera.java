/*
 * Opens and configures a legacy android.hardware.Camera for either video recording or still
 * photos, and drives preview, flash, pinch zoom, tap focus and picture capture. initCamera must
 * run before startPreview: it opens the camera, picks preview and picture sizes through
 * CameraUtils and stores them in mPreviewParams, which the preview callback reads to size its
 * buffers. During preview, NV21 frames arrive through H264EncoderPreviewCallback, which passes a
 * frame to the VideoModel only while recording is on and at least 50 ms after the last one it
 * passed. stopPreview tears down the callback, the focus manager and the camera, after which
 * initCamera is needed again.
 */
package dravidor.client.android.camera.recorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.android.tpush.XGPushManager;

import callara.client.android.exception.ClientException;
import callara.client.android.yearclass.YearClass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.camera.recorder.model.VideoModel;
import dravidor.client.android.camera.utils.AutoFocusManager;
import dravidor.client.android.camera.utils.CameraUtils;

public class RecorderCamera implements View.OnTouchListener {

	private AutoFocusManager mAutoFocusManager;
	private Camera mCamera;
	private PreviewParams mPreviewParams;
	/**
	 * Finger spacing from the previous pinch event, reset to 1 on ACTION_UP.
	 */
	private float mOldDist = 1f;
	/**
	 * Set by initCamera; startRecord and stopRecord do nothing unless it is true, and it makes
	 * toggleFlashMode choose torch rather than flash-on.
	 */
	private boolean isRecordMode = false;
	private H264EncoderPreviewCallback mH264EncoderPreviewCallback;
	/**
	 * Set right after takePicture is issued and cleared in the picture callback; while it is true,
	 * further takePicture calls are ignored.
	 */
	private volatile boolean mTakePicturing = false;
	private TakePictureCallback mPictureCallback;

	public RecorderCamera() {
	}

	/**
	 * Returns the chosen sizes and camera info, or null when Camera.open fails while no camera is
	 * held. Any exception caught after the camera has opened is wrapped in
	 * NoSupportPreviewParamsException. width and height are the requested target size.
	 */
	public PreviewParams initCamera(Context context, int cameraId, boolean isRecordMode, int width,
			int height) throws NoSupportPreviewSizeException, NoSupportPreviewParamsException {
		PreviewParams previewParams = null;
		try {
			this.isRecordMode = isRecordMode;
			mCamera = Camera.open(cameraId);
			Camera.Parameters p = mCamera.getParameters();
			boolean supportPreviewSquare = false;
			
			// In record mode, notes whether any supported preview size is square; if one is, the
			// requested height is set to the width below, so size selection aims at a square
			// frame.
			List<Camera.Size> sizes = p.getSupportedPreviewSizes();
			for (Camera.Size size : sizes) {
				if(isRecordMode){
					if(size.width == size.height){
						supportPreviewSquare = true;
					}
				}
				Log.d("demo", "support supportedPreviewSize--->" + size.width + "x" + size.height);
			}
			sizes = p.getSupportedPictureSizes();
			for (Camera.Size size : sizes) {
				Log.d("demo", "support supportedPictureSize--->" + size.width + "x" + size.height);
			}
			List<Integer> formats = p.getSupportedPreviewFormats();
			for (int size : formats) {
				Log.d("demo", "support previewFormat--->" + size);
			}

			int displayOrientation = CameraUtils.getCameraDisplayOrientation(context, cameraId);
			mCamera.setDisplayOrientation(displayOrientation);
			
			// 0 when the display is rotated to portrait, 1 otherwise
			int orientationType = (displayOrientation == 90 || displayOrientation == 270) ? 0 : 1;
			
			if(supportPreviewSquare){
				height = width;
			}
			
			Camera.Size previewSize = null;
			Camera.Size pictureSize = null;
			// Device year class; in record mode, a year before 2014 sets the last flag passed to
			// both size pickers.
			int year = YearClass.get(context);
			if (isRecordMode) {
				previewSize = CameraUtils.getBestAspectPreviewSize(
						orientationType,
						width,
						height, 
						480,
						720, p,
						year < 2014);
				pictureSize = CameraUtils.getBestAspectPictureSize(
						orientationType,
						width,
						height, 
						480,
						720, p,
						year < 2014);
			} else {
				previewSize = CameraUtils.getBestAspectPreviewSize(
						orientationType, 
						width,
						height, 
						720, 
						2800,
						p,
						false);
				pictureSize = CameraUtils.getBestAspectPictureSize(
						orientationType, 
						width,
						height, 
						720, 
						2800,
						p,
						false);
			}
			
			// Both sizes are needed to set the parameters below.
			if (previewSize == null || pictureSize == null) {
				Log.e("demo", "没有合适的分辨率");
				throw new NoSupportPreviewSizeException();
			}

			previewParams = new PreviewParams();
			// Fills the CameraInfo that PreviewParams allocates, giving callers the camera's
			// facing and sensor orientation.
			Camera.getCameraInfo(cameraId, previewParams.cameraInfo);
			previewParams.previewSize = previewSize;
			previewParams.pictureSize = pictureSize;
			previewParams.supportPreviewSquare = supportPreviewSquare;
			// Kept on the instance because H264EncoderPreviewCallback computes its buffer length
			// from previewSize.
			mPreviewParams = previewParams;
			
			int rotation = CameraUtils.getRotation(context, cameraId);
			
			// The legacy API scales fps by 1000, so this asks for a range around 20 fps; when no
			// range is found, setPreviewFrameRate(20) is used instead.
			int[] previewRang = CameraUtils.getBestPreviewFpsRange(20000, p);
			if (previewRang != null) {
				p.setPreviewFpsRange(previewRang[0], previewRang[1]);
			} else {
				p.setPreviewFrameRate(20);
			}

			// The preview buffers are sized for NV21 at width*height*3/2 bytes; for example,
			// 640x480 gives 460800 bytes.
			p.setPreviewFormat(ImageFormat.NV21);
			p.setPreviewSize(previewSize.width, previewSize.height);
			p.setPictureSize(pictureSize.width, pictureSize.height);
			p.setPictureFormat(ImageFormat.JPEG);
			// This rotation is applied to captured JPEGs, not to preview frames.
			p.setRotation(rotation);

			mCamera.setParameters(p);
		} catch (Exception e) {
			if(mCamera != null){
				throw new NoSupportPreviewParamsException(e);
			}
			previewParams = null;
		}
		return previewParams;
	}

	/**
	 * Does nothing until initCamera has opened a camera. The preview callback is kept across calls
	 * while the auto-focus manager is recreated each time, and the buffers registered by the
	 * callback's constructor are what setPreviewCallbackWithBuffer fills.
	 */
	public void startPreview(VideoModel videoModel, SurfaceHolder surface) throws Exception{
		if(mCamera != null){
			if(mH264EncoderPreviewCallback == null){
				mH264EncoderPreviewCallback = new H264EncoderPreviewCallback(mCamera, videoModel);
			}
			if(mAutoFocusManager != null){
				mAutoFocusManager.stop();
				mAutoFocusManager = null;
			}
			mAutoFocusManager = new AutoFocusManager(XGPushManager.getContext(), mCamera);
			mAutoFocusManager.start();
			mCamera.setPreviewDisplay(surface);
			mCamera.setPreviewCallbackWithBuffer(mH264EncoderPreviewCallback);
			mCamera.startPreview();
			// A fresh preview clears any pending-capture flag.
			mTakePicturing = false;
		}
	}
	
	/**
	 * Clears the picture listener and stops frame forwarding before the camera is released, so
	 * neither the listener nor the VideoModel receives data during teardown; initCamera must run
	 * again before the next preview.
	 */
	public void stopPreview() throws Exception{
		mPictureCallback = null;
		if(mH264EncoderPreviewCallback != null){
			mH264EncoderPreviewCallback.stopRecord();
			mH264EncoderPreviewCallback = null;
		}
		if(mAutoFocusManager != null){
			mAutoFocusManager.stop();
			mAutoFocusManager = null;
		}
		if (mCamera != null) {
			// Passing null also removes the buffered callback installed in startPreview.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	public void startRecord(){
		if(isRecordMode){
			if(mH264EncoderPreviewCallback != null){
				mH264EncoderPreviewCallback.startRecord();
			}
		}
	}
	
	public void stopRecord(){
		if(isRecordMode){
			if(mH264EncoderPreviewCallback != null){
				mH264EncoderPreviewCallback.stopRecord();
			}
		}
	}

	/**
	 * An off or unset mode becomes torch in record mode or flash-on in photo mode, and any other
	 * mode becomes off. Returns false only when there is no camera or no parameters.
	 */
	public boolean toggleFlashMode() throws Exception {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters != null) {
				String flashMode = parameters.getFlashMode();
				if (TextUtils.isEmpty(flashMode) || Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
					if (isRecordMode) {
						flashMode = Camera.Parameters.FLASH_MODE_TORCH;
					} else {
						flashMode = Camera.Parameters.FLASH_MODE_ON;
					}
				} else {
					flashMode = Camera.Parameters.FLASH_MODE_OFF;
				}
				setFlashMode(flashMode);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only torch, on and off are applied; any other value is ignored, but the method still returns
	 * true when parameters exist.
	 */
	public boolean setFlashMode(String flashMode) throws Exception {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters != null) {
				if(Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
						|| Camera.Parameters.FLASH_MODE_ON.equals(flashMode)
						|| Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)){
					parameters.setFlashMode(flashMode);
					mCamera.setParameters(parameters);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Steps the zoom by one on each ACTION_MOVE, according to whether the two-finger spacing grew
	 * or shrank since the previous event; ACTION_POINTER_DOWN records the starting spacing.
	 * Exceptions are logged rather than thrown.
	 */
	public void handleZoom(MotionEvent event) {
		try {
			if (mCamera != null && event != null) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					mOldDist = CameraUtils.getFingerSpacing(event);
					break;
				case MotionEvent.ACTION_MOVE:
					float newDist = CameraUtils.getFingerSpacing(event);
					if (newDist > mOldDist) {
						android.hardware.Camera.Parameters parameters = mCamera.getParameters();
						if (parameters.isZoomSupported()) {
							final int maxZoom = parameters.getMaxZoom();
							int curZoom = parameters.getZoom();
							if (curZoom < maxZoom) {
								curZoom++;
							} else if (curZoom > 0) {
								curZoom--;
							}
							parameters.setZoom(curZoom);
							mCamera.setParameters(parameters);
						} else {
							Log.i("ContentValues", "zoom not supported");
						}
					} else if (newDist < mOldDist) {
						android.hardware.Camera.Parameters parameters = mCamera.getParameters();
						if (parameters.isZoomSupported()) {
							parameters.getMaxZoom();
							int curZoom = parameters.getZoom();
							if (curZoom > 0) {
								curZoom--;
							}
							parameters.setZoom(curZoom);
							mCamera.setParameters(parameters);
						} else {
							Log.i("ContentValues", "zoom not supported");
						}
					}
					// The new spacing becomes the reference, so each move event changes the zoom
					// by at most one step.
					mOldDist = newDist;
					break;
				case MotionEvent.ACTION_UP:
					mOldDist = 1f;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the tapped point as the focus area with weight 800, switches to auto focus for one
	 * cycle and restores the earlier mode in the callback. Exceptions are logged rather than
	 * thrown.
	 */
	public void handleFocusAndMetering(MotionEvent event) {
		try {
			if (mCamera != null && event != null) {
				Camera.Parameters cameraParameters = mCamera.getParameters();
				Camera.Size previewSize = cameraParameters.getPreviewSize();

				// 计算焦点所在位置
				Rect rect = CameraUtils.calculateTapArea(event.getX(), event.getY(), 1f, previewSize);

				// 取消自动对焦
				mCamera.cancelAutoFocus();

				// 重新对焦
				if (cameraParameters.getMaxNumFocusAreas() > 0) {
					List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
					focusArea.add(new Camera.Area(rect, 800));
					cameraParameters.setFocusAreas(focusArea);
				} else {
					Log.i("ContentValues", "focus areas not supported");
				}

				try {
					String currentFocusMode = cameraParameters.getFocusMode();
					// Auto focus is used only for this tap. The earlier mode is restored in the
					// callback once focus completes.
					if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
					// The parameters are applied before autoFocus so that the cycle uses the new
					// focus area and mode.
					mCamera.setParameters(cameraParameters);
					mCamera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							try {
								Camera.Parameters parameters = camera.getParameters();
								parameters.setFocusMode(currentFocusMode);
								camera.setParameters(parameters);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 对焦测量区域
				rect = CameraUtils.calculateTapArea(event.getX(), event.getY(), 1.5f, previewSize);

				if (cameraParameters.getMaxNumMeteringAreas() > 0) {
					List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
					meteringAreas.add(new Camera.Area(rect, 800));
					cameraParameters.setMeteringAreas(meteringAreas);
				} else {
					Log.i("ContentValues", "metering areas not supported");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignored while a capture is pending. The camera stops its preview for a capture, so
	 * onPictureTaken restarts it, clears the flag and then hands the JPEG bytes to the listener.
	 */
	public void takePicture(TakePictureCallback callback) throws Exception{
		if (mCamera != null && !mTakePicturing) {
			// stopPreview clears this listener, so a picture that arrives after teardown is
			// dropped.
			mPictureCallback = callback;
			mCamera.takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					try {
						camera.startPreview();
						mTakePicturing = false;
						if(mPictureCallback != null){
							mPictureCallback.takePicture(data);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mTakePicturing = false;
					}
				}
			});
			mTakePicturing = true;
		}
	}

	/**
	 * Result of initCamera; supportPreviewSquare reports whether a square preview size existed in
	 * record mode and stays false in photo mode.
	 */
	public static class PreviewParams {
		public Camera.Size previewSize;
		public Camera.Size pictureSize;
		public Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		public boolean supportPreviewSquare;
	}

	/**
	 * One finger drives tap focus and metering, and two or more drive pinch zoom. Returning true
	 * consumes the event, so later events of the same gesture keep arriving.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getPointerCount() == 1) {
			handleFocusAndMetering(event);
		} else {
			handleZoom(event);
		}
		return true;
	}

	/**
	 * Receives NV21 preview frames into a pool of ten preallocated buffers and hands each buffer
	 * back to the camera after use. A frame goes to the VideoModel only while recording and when
	 * at least 50 ms have passed since the last frame forwarded.
	 */
	private class H264EncoderPreviewCallback implements Camera.PreviewCallback {
		private VideoModel videoModel;
		private volatile long lastFillFrameTime;
		private AtomicBoolean isRecording = new AtomicBoolean(false);

		/**
		 * Must be built after initCamera because it reads mPreviewParams; the ten buffers of
		 * width*height*3/2 bytes give the camera spare buffers to fill while one frame is being
		 * handled.
		 */
		public H264EncoderPreviewCallback(Camera camera, VideoModel videoModel) {
			this.videoModel = videoModel;
			int length = mPreviewParams.previewSize.width * mPreviewParams.previewSize.height * 3 / 2;
			for (int i = 0; i < 10; i++) {
				byte[] preBuffer = new byte[length];
				camera.addCallbackBuffer(preBuffer);
			}
		}

		public void startRecord() {
			isRecording.set(true);
		}

		public void stopRecord() {
			isRecording.set(false);
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (isRecording.get()) {
				long now = System.currentTimeMillis();
				// lastFillFrameTime starts at 0, so the first recorded frame always passes; after
				// that, frames that arrive within 50 ms of the last forwarded one are skipped,
				// which limits forwarding to about 20 frames per second.
				if (now >= lastFillFrameTime) {
					Log.d("demo", "视频录制中》》》》》" + data.length);
					videoModel.fillFrameToLastVideoPart(data);
					lastFillFrameTime = now + 50L;
				}
			}
			// With setPreviewCallbackWithBuffer, a buffer that is not returned is never filled
			// again; without this the pool of ten runs out and frames stop arriving.
			camera.addCallbackBuffer(data);
		}
	}
	
	public interface TakePictureCallback{
		public void takePicture(byte[] buffer);
	}

	/**
	 * Wraps any exception caught in initCamera after the camera has opened.
	 */
	public static class NoSupportPreviewParamsException extends ClientException {
		private static final long serialVersionUID = -8365156191082655472L;

		public NoSupportPreviewParamsException(Throwable throwable) {
			super(throwable);
		}
	}
	
	/**
	 * Created in initCamera when a size picker returns null.
	 */
	public static class NoSupportPreviewSizeException extends ClientException {
		private static final long serialVersionUID = -1094237452240746928L;

		public NoSupportPreviewSizeException() {
		}
	}
}

/*
 * Runs a focus loop on a legacy Camera. start clears the stop flag and requests a focus. Each
 * onAutoFocus callback schedules the next request on a main-thread Handler after a fixed delay,
 * and a failed request is retried after the same delay. stop sets the flag, drops any pending
 * request and cancels a focus in progress. All state changes are synchronized, since the camera
 * callback and the callers may run on different threads. The mode check happens once in the
 * constructor, so later changes to the focus mode are not seen.
 */
package dravidor.client.android.camera.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import callara.client.android.utils.LogUtils;

/**
 * Keeps the camera focused: asks for an auto-focus, then again AUTO_FOCUS_INTERVAL_MS after each
 * one completes, until stopped. Cameras whose focus mode is not auto or macro are left alone
 * (they focus continuously or not at all).
 */
@SuppressWarnings("deprecation")
public class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final String TAG = "AutoFocusManager";

    /**
     * The pause between one focus finishing or failing and the next request.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera mCamera;

    private final boolean mUseAutoFocus;

    /**
     * Pending requests are posted to the main looper, so focus may run there rather than on the
     * thread that called start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts true, so a focus posted or called before start does nothing.
     */
    private boolean mStopped = true;

    /**
     * True between a successful autoFocus call and its callback; it keeps a second request from
     * overlapping the first.
     */
    private boolean mFocusing;

    private final Runnable mFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    public AutoFocusManager(Context context, Camera camera) {
        mCamera = camera;
        boolean useAutoFocus = false;
        try {
            String mode = camera.getParameters().getFocusMode();
            useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "getFocusMode", e);
        }
        mUseAutoFocus = useAutoFocus;
    }

    public synchronized void start() {
        mStopped = false;
        focus();
    }

    public synchronized void stop() {
        mStopped = true;
        mHandler.removeCallbacks(mFocusRunnable);
        // Cancels only when a request is outstanding; otherwise there is nothing to cancel.
        if (mUseAutoFocus && mFocusing) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                LogUtils.e(TAG, "cancelAutoFocus", e);
            }
        }
        mFocusing = false;
    }

    private synchronized void focus() {
        // An unsupported focus mode, a stop, or a request already in flight each end the call with
        // nothing scheduled; the next onAutoFocus does the rescheduling.
        if (!mUseAutoFocus || mStopped || mFocusing) {
            return;
        }
        try {
            mCamera.autoFocus(this);
            mFocusing = true;
        } catch (RuntimeException e) {
            // the camera may be busy or released; try again later
            LogUtils.e(TAG, "autoFocus", e);
            // mFocusing stays false on this path, so the retry can issue a fresh request.
            mHandler.postDelayed(mFocusRunnable, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        // Cleared whether or not focusing succeeded; the success flag does not change the
        // schedule.
        mFocusing = false;
        if (!mStopped) {
            mHandler.postDelayed(mFocusRunnable, AUTO_FOCUS_INTERVAL_MS);
        }
    }
}

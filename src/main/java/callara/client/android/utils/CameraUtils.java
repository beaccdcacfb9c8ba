/*
 * Checks through the legacy Camera API whether any camera on the device faces the user.
 */
package callara.client.android.utils;

import android.hardware.Camera;

public class CameraUtils {

    private CameraUtils() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isSupportFrontCamera() {
        int count = Camera.getNumberOfCameras();
        // One info object is reused, and getCameraInfo overwrites its fields for each index. With
        // no cameras the loop never runs and the answer is false.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}

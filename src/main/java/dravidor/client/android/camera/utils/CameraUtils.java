package dravidor.client.android.camera.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera utils class
 */
public class CameraUtils {

    /**
     * <p>
     * * getBestAspectPreviewSize() - Returns sufficiently "best" Preview Size from
     * * the camera's supported preview sizes.
     * </p>
     *
     * @param displayOrientation orientation of the display (in degree)
     * @param width              width ratio
     * @param height             height ratio
     * @param min                min height of possible size
     * @param max                max height of possible size
     * @param parameters         Parameters of camera preview
     * @param firstMin           which size will be first after sort
     * @return new size
     */
    public static Camera.Size getBestAspectPreviewSize(int displayOrientation, float width, float height, int min, int max, Camera.Parameters parameters, boolean firstMin) {
        try {
            // This line has no effect; the ratio is set again on the next line.
            double targetRatio = (double) width / height;
            // At orientation 0 the ratio is inverted, since preview sizes are given in the
            // sensor's landscape axes.
            targetRatio = displayOrientation == 0 ? (double) height / width : (double) width / height;

            List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();

            // Without a supported list, the current preview size is the only candidate.
            if (previewSizeList == null) {
                previewSizeList = new ArrayList<Camera.Size>();
                previewSizeList.add(parameters.getPreviewSize());
            }

            // Ties in ratio keep the first size met, so the sort order decides whether the smaller
            // or the larger size wins.
            if (firstMin) {
                Collections.sort(previewSizeList, new SizeComparatorSmallToBig());
            } else {
                Collections.sort(previewSizeList, Collections.reverseOrder(new SizeComparatorSmallToBig()));
            }

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            for (Camera.Size size : previewSizeList) {
                if (size.height >= min && size.height <= max) {
                    // 980x800 and 800x980 are never chosen in either orientation.
                    if ((size.width != 980 || size.height != 800) && (size.width != 800 || size.height != 980)) {
                        double ratio = (double) size.width / size.height;
                        // Strictly less, so among equal ratios the earliest size in sort order is
                        // kept.
                        if (Math.abs(ratio - targetRatio) < minDiff) {
                            optimalSize = size;
                            minDiff = Math.abs(ratio - targetRatio);
                        }

                        if (minDiff < 0) {
                            break;
                        }
                    }
                }
            }

            // Null when no size has a height in [min, max] or when the camera parameters throw.
            return optimalSize;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <p>
     * * getBestAspectPictureSize() - Returns sufficiently "best" Picture Size from
     * * the camera's supported picture sizes.
     * </p>
     *
     * @param displayOrientation orientation of the display (in degree)
     * @param width              width ratio
     * @param height             height ratio
     * @param min                min height of possible size
     * @param max                max height of possible size
     * @param parameters         Parameters of camera picture
     * @param firstMin           which size will be first after sort
     * @return new size
     */
    public static Camera.Size getBestAspectPictureSize(int displayOrientation, float width, float height, int min, int max, Camera.Parameters parameters, boolean firstMin) {
        try {
            double targetRatio = (double) width / height;
            // Same ratio rule as the preview method: inverted when displayOrientation is 0.
            targetRatio = displayOrientation == 0 ? (double) height / width : (double) width / height;

            List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();

            // Without a supported list, the current picture size is the only candidate.
            if (pictureSizeList == null) {
                pictureSizeList = new ArrayList<Camera.Size>();
                pictureSizeList.add(parameters.getPictureSize());
            }

            if (firstMin) {
                Collections.sort(pictureSizeList, new SizeComparatorSmallToBig());
            } else {
                Collections.sort(pictureSizeList, Collections.reverseOrder(new SizeComparatorSmallToBig()));
            }

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            // Same selection as for preview sizes, but with no excluded sizes.
            for (Camera.Size size : pictureSizeList) {
                if (size.height >= min && size.height <= max) {

                    double ratio = (double) size.width / size.height;
                    if (Math.abs(ratio - targetRatio) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(ratio - targetRatio);
                    }

                    if (minDiff < 0) {
                        break;
                    }
                }
            }

            return optimalSize;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * <p>Returns the best preview fps range (int[2]) from the supported list by camera.</p>
     *
     * @param minFrameRate minimum lower bound of the range
     * @param parameters   camera parameters
     * @return pair low-high for fps range, or null when none is supported or an exception is thrown
     */
    public static int[] getBestPreviewFpsRange(int minFrameRate, Camera.Parameters parameters) {
        try {
            List<int[]> listPreviewFps = parameters.getSupportedPreviewFpsRange();

            if (listPreviewFps == null) {
                listPreviewFps = new ArrayList<int[]>();
            }

            // Sorted by upper bound, so the first range whose lower bound reaches minFrameRate has
            // the smallest maximum. Values are as the camera reports them, often fps times 1000.
            Collections.sort(listPreviewFps, new FPSComparatorSmallToBig());

            int[] bestRange = null;
            for (int[] range : listPreviewFps) {
                if (range[0] >= minFrameRate) {
                    bestRange = range;
                    break;
                }
            }

            if (listPreviewFps.isEmpty()) {
                return null;
            }

            // If no range reaches minFrameRate, the range with the lowest maximum is used.
            if (bestRange == null) {
                bestRange = listPreviewFps.get(0);
            }

            return bestRange;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * <p>Returns the best preview frame rate.</p>
     *
     * @param minFrameRate  desired frame rate
     * @param maxFrameRate  maximum frame rate
     * @param parameters   camera parameters
     * @return best frame rate, or -1 when unavailable
     */
    public static int getBestAspectPreviewFrameRate(int minFrameRate, int maxFrameRate, Camera.Parameters parameters) {
        try {
            List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();

            // If the exact rate is supported it is returned as is; otherwise the smallest
            // supported rate inside [min, max] is used.
            if (frameRates != null && !frameRates.contains(minFrameRate)) {
                Collections.sort(frameRates, new IntegerComparatorSmallToBig());

                for (int rates : frameRates) {
                    if (rates >= minFrameRate && rates <= maxFrameRate) {
                        return rates;
                    }
                }

                // With no rate in range, the smallest supported rate is returned.
                return frameRates.get(0);
            } else if (frameRates == null) {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // Reached only when the list contains minFrameRate.
        return minFrameRate;
    }

    /**
     * <p>Calculate the camera orientation for drawing.</p>
     *
     * @param context           application context
     * @param currentCameraType type of the camera
     * @return best camera display orientation in degree
     */
    public static int getCameraDisplayOrientation(Context context, int currentCameraType) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraType, info);
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        int result;

        // The front camera is mirrored, so its angle is measured the other way. Example: sensor
        // 270, display 90 gives (270+90)%360=0, then (360-0)%360=0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the result from going negative. Example: sensor 90, display 270
            // gives (90-270+360)%360=180.
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * <p>Get best camera display orientation possible with camera constraints</p>
     *
     * @param context       application activity context
     * @param currentCameraType camera type
     * @return camera rotation in degree
     */
    @SuppressWarnings("ResourceType")
    public static int getRotation(Context context, int currentCameraType) {
        // Get rotation and degree
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraType, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getOrientation();

        // Converts the display rotation index 0-3 to the device orientation in degrees, which
        // turns the other way: for example 1 (display 90) to 270 and 3 (display 270) to 90.
        rotation = (360 - rotation * 90) % 360;
        int degree;

        // Here the front camera subtracts the rotation and the back camera adds it, the reverse of
        // getCameraDisplayOrientation.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degree = (info.orientation - rotation + 360) % 360;
        } else {
            degree = (info.orientation + rotation) % 360;
        }

        return degree;
    }

    /**
     * <p>Get the tap area coordinates to an area (-1000,-1000)-(1000,1000)</p>
     *
     * @param x          x coordinate which has to be normalized
     * @param y          y coordinate which has to be normalized
     * @param coeff      area bounding coefficient
     * @param previewRes preview surface size
     * @return tap area in new coordinate system
     */
    public static Rect calculateTapArea(float x, float y, float coeff, Camera.Size previewRes) {
        float focusAreaSize = 300;
        // Square side in camera focus units; coeff 1 gives 300, coeff 1.5 gives 450.
        int areaSize = Float.valueOf(focusAreaSize * coeff).intValue();
        // Maps view pixels to the camera's -1000..1000 space. Example: x=540 on width 1080 gives
        // 0.
        int centerX = (int) (x / previewRes.width * 2000 - 1000);
        int centerY = (int) (y / previewRes.height * 2000 - 1000);
        // The top-left corner is clamped so that the whole square stays within -1000..1000.
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math
                .round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * <p>Clamps the value to fit in range [min-max]</p>
     *
     * @param x   originl value
     * @param min min bound range
     * @param max max bound range
     * @return return the clamped value
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }

        if (x < min) {
            return min;
        }

        return x;
    }

    /**
     * <p>Determine the space between the first two fingers</p>
     */
    public static float getFingerSpacing(MotionEvent event) {
        // The event needs at least two pointers; with fewer, getX(1) throws.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Orders sizes by pixel area; equal areas with different shapes compare as equal.
     */
    private static class SizeComparatorSmallToBig implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int uno = lhs.width * lhs.height;
            int dos = rhs.width * rhs.height;

            return uno < dos ? -1 : uno > dos ? 1 : 0;
        }
    }

    private static class FPSComparatorSmallToBig implements Comparator<int[]> {
        @Override
        public int compare(int[] lhs, int[] rhs) {
            // Orders by upper bound only; the subtraction is safe for frame-rate values, which are
            // far from int overflow.
            return lhs[1] - rhs[1];
        }
    }

    private static class IntegerComparatorSmallToBig implements Comparator<Integer> {
        @Override
        public int compare(Integer a, Integer b) {
            return a < b ? -1 : a > b ? 1 : 0;
        }
    }
}

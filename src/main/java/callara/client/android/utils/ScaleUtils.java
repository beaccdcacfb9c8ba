/*
 * Pure int-pair arithmetic for fit-center display: fitCenter scales an image size into a frame,
 * and cropPictureWithFrame cuts that scaled size back out of a bitmap rendered at the full frame
 * size. Both take {width, height} arrays.
 */
package callara.client.android.utils;

import android.graphics.Bitmap;

/**
 * Fit-center arithmetic for placing an image inside a frame.
 */
public class ScaleUtils {

    private ScaleUtils() {
    }

    /**
     * The largest {width, height} with the image's aspect ratio that fits inside the frame.
     * Returns the frame itself when the image size is unknown or empty.
     */
    public static int[] fitCenter(int[] imageSize, int[] frameSize) {
        if (imageSize == null || imageSize[0] <= 0 || imageSize[1] <= 0) {
            return new int[]{frameSize[0], frameSize[1]};
        }
        // The smaller ratio is the side that binds: an image of 400x200 in a 300x300 frame gives
        // min(0.75, 1.5) = 0.75, so 300x150.
        float scale = Math.min(frameSize[0] / (float) imageSize[0], frameSize[1] / (float) imageSize[1]);
        int width = Math.max(1, Math.round(imageSize[0] * scale));
        int height = Math.max(1, Math.round(imageSize[1] * scale));
        // Clamped because rounding can push a side one pixel past the frame.
        return new int[]{Math.min(width, frameSize[0]), Math.min(height, frameSize[1])};
    }

    /**
     * Cuts the centred contentSize area out of a bitmap drawn at frameSize (the padding that
     * fitCenter left around the image).
     */
    public static Bitmap cropPictureWithFrame(Bitmap bitmap, int[] contentSize, int[] frameSize) {
        int width = Math.min(contentSize[0], bitmap.getWidth());
        int height = Math.min(contentSize[1], bitmap.getHeight());
        // Centring offsets: a 300x300 frame and 300x150 content give x = 0 and y = 75.
        int x = Math.max(0, (frameSize[0] - width) / 2);
        int y = Math.max(0, (frameSize[1] - height) / 2);
        // Keeps the cut inside the bitmap when the bitmap is smaller than the frame, so
        // createBitmap gets bounds it accepts.
        x = Math.min(x, bitmap.getWidth() - width);
        y = Math.min(y, bitmap.getHeight() - height);
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }
}

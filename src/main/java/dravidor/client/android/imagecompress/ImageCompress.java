/*
 * Compresses one image file into a new JPEG in a cache directory. The builder calls set the source
 * file and a gear, and launchSync turns the gear into a size cap and a JPEG quality. It then
 * decodes a bounded bitmap through BitmapUtils, scales it so the longest side fits the cap,
 * rotates it by the EXIF angle and writes it out. Every bitmap made along the way is recycled
 * before launchSync returns.
 */
package dravidor.client.android.imagecompress;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.LogUtils;

/**
 * Shrinks a photo for upload into a cache directory:
 * ImageCompress.get(cacheDir).load(file).putGear(gear).launchSync().
 * Gear 1 keeps the most (longest side up to 1920 px, quality 85), gear 3 the least (1280 px,
 * quality 60); gear 2 lies between. EXIF rotation is applied, so the result stands upright.
 */
public class ImageCompress {

    private static final int FIRST_GEAR = 1;

    private static final int SECOND_GEAR = 2;

    private static final int THIRD_GEAR = 3;

    private static final String TAG = "ImageCompress";

    private final File mCacheDir;

    private File mFile;

    /**
     * Used when putGear is never called.
     */
    private int mGear = THIRD_GEAR;

    private ImageCompress(File cacheDir) {
        mCacheDir = cacheDir;
    }

    public static ImageCompress get(File cacheDir) {
        return new ImageCompress(cacheDir);
    }

    public ImageCompress load(File file) {
        mFile = file;
        return this;
    }

    public ImageCompress putGear(int gear) {
        mGear = gear;
        return this;
    }

    /** Compresses on the calling thread; the new file, or null when the image cannot be read. */
    public File launchSync() {
        if (mFile == null || !mFile.isFile()) {
            return null;
        }
        // Any gear other than 1 or 2, including 3 and out-of-range values, takes the smallest
        // settings.
        int maxSide;
        int quality;
        if (mGear == FIRST_GEAR) {
            maxSide = 1920;
            quality = 85;
        } else if (mGear == SECOND_GEAR) {
            maxSide = 1600;
            quality = 75;
        } else {
            maxSide = 1280;
            quality = 60;
        }
        Bitmap bitmap = null;
        try {
            // The decode is bounded by maxSide in both directions, and scaleAndRotate still
            // enforces the exact cap afterwards.
            bitmap = BitmapUtils.decodeSampledBitmapFromFile(mFile, maxSide, maxSide);
            if (bitmap == null) {
                return null;
            }
            // bitmap is reassigned here, so the finally block recycles the final bitmap;
            // scaleAndRotate has already recycled the decoded one if it made a new one.
            bitmap = scaleAndRotate(bitmap, maxSide, BitmapUtils.getExifRotation(mFile.getAbsolutePath()));
            if (!mCacheDir.exists()) {
                mCacheDir.mkdirs();
            }
            // The millisecond timestamp plus the hash of the source name keeps repeated runs from
            // overwriting one another; a negative hash simply adds a minus sign.
            File out = new File(mCacheDir, System.currentTimeMillis() + "_" + mFile.getName().hashCode() + ".jpg");
            OutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            } finally {
                stream.close();
            }
            // The file is closed before it is returned, and the finally block still recycles the
            // bitmap.
            return out;
        } catch (IOException e) {
            LogUtils.e(TAG, "compress " + mFile, e);
            return null;
        } finally {
            // Also runs on the early null returns and on IOException, so no bitmap outlives this
            // call.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /** Scales down so the longest side is at most maxSide, and rotates by degrees. */
    private static Bitmap scaleAndRotate(Bitmap bitmap, int maxSide, int degrees) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // For example, 4000×3000 with maxSide 1280 gives scale 0.32, hence 1280×960; an image
        // already within the cap keeps scale 1.
        float scale = longest > maxSide ? maxSide / (float) longest : 1f;
        // With no scaling and no net rotation (0, 360, …), the input comes back untouched and
        // nothing is allocated.
        if (scale == 1f && degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The rotation is applied after the scale, so a 90° turn of the 1280×960 result above
        // yields 960×1280.
        matrix.postRotate(degrees);
        // The final true filters while scaling, which smooths the downscaled pixels.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return its input when the matrix changes nothing, and recycling that
        // would destroy the result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}

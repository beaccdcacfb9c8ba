/*
 * Static helpers that decode, scale, rotate, crop, save and convert bitmaps. The decode helpers
 * read the image bounds first, then decode with a power-of-two sample size from
 * calculateInSampleSize, so a large photo is never fully decoded just to be shrunk. A helper that
 * makes a new bitmap from an intermediate one recycles the intermediate only when it is not the
 * result. Bitmaps passed in by callers are never recycled here.
 */
package callara.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static final int JPEG_QUALITY = 90;

    private BitmapUtils() {
    }

    /** {width, height} read from the file's header; {0, 0} when it is not an image. */
    public static int[] getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // When decoding fails the decoder reports -1 for both sizes, which is clamped here to 0.
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    /**
     * The largest power of two that keeps the decoded image at least as big as the request in
     * both dimensions.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A request with no positive size means no limit, so the image is decoded at full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Example: a 4000x3000 image asked for 1000x700 gets 2, then 4 (1000x750 still covers the
        // request), and stops before 8 (500 wide), so it returns 4.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // The first pass only fills outWidth and outHeight; the second decodes with the chosen
        // sample size, so the decoded bitmap is at least the requested size on both sides.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap decodeSampledBitmapFromBytes(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Decodes the file and scales it to exactly width x height; null when it cannot be read. */
    public static Bitmap zoomBitmapFromFile(File file, int width, int height) {
        Bitmap source = decodeSampledBitmapFromFile(file, width, height);
        if (source == null) {
            return null;
        }
        Bitmap zoomed = zoomBitmap(source, width, height);
        // The decoded bitmap is freed only when scaling made a new one; if it already had the
        // requested size, it is the result.
        if (zoomed != source) {
            source.recycle();
        }
        return zoomed;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Returns the same object when no scaling is needed, so a caller must not recycle the
        // input if it comes back.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Rotation in degrees that the file's EXIF orientation asks for (0, 90, 180 or 270). */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored and transposed orientations fall to the default case and give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "getExifRotation " + path, e);
            return 0;
        }
    }

    /** A rotated copy; the bitmap itself when degrees is 0. */
    public static Bitmap rotaingBitmap(int degrees, Bitmap bitmap) {
        // Also covers 360 and -360; other angles go through the matrix, and for 90 and 270
        // createBitmap swaps width and height.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A square with the bitmap's shorter side, starting offset pixels along the longer side
     * (clamped to the bitmap).
     */
    public static Bitmap cropPictureHeightWithWidth(Bitmap bitmap, int offset) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        // Example: a 600x800 bitmap with offset 300 has side 600 and only 200 of spare height, so
        // the square covers rows 200 to 800.
        int start = Math.max(0, Math.min(offset, Math.max(width, height) - side));
        if (height >= width) {
            return Bitmap.createBitmap(bitmap, 0, start, side, side);
        } else {
            return Bitmap.createBitmap(bitmap, start, 0, side, side);
        }
    }

    /** Writes the bitmap as JPEG (PNG when the file name ends in .png). */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The extension check ignores case; any other name gets JPEG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value.
            boolean ok = bitmap.compress(format, JPEG_QUALITY, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            LogUtils.e(TAG, "saveBitmap " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        // Malformed Base64 makes Base64.decode throw; bytes that are not an image make the result
        // null.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The largest centred circle of the bitmap, transparent outside it. */
    public static Bitmap circular(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the centred square of the bitmap lands on the output: a 300x200
        // bitmap moves by (-50, 0).
        matrix.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return output;
    }

    public static Bitmap cloneBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // getConfig can return null for some formats, and ARGB_8888 is then used for the copy.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        // true asks for a mutable copy.
        return bitmap.copy(config, true);
    }

    /** Draws the view as it is laid out now; null when it has no size. */
    public static Bitmap getViewBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children as they are now, including the view's background.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** First frame of the video scaled to width x height; null when it cannot be read. */
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The time is in microseconds; the retriever returns a frame near time 0.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            Bitmap zoomed = zoomBitmap(frame, width, height);
            if (zoomed != frame) {
                frame.recycle();
            }
            return zoomed;
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "getVideoThumbnail " + path, e);
            return null;
        } finally {
            try {
                // Released on every path, including failures and the early null return.
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}

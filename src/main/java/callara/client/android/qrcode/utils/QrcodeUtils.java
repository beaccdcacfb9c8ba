/*
 * Renders text as a square black-and-white QR code Bitmap. ZXing encodes the text into a module
 * matrix, and each cell of that matrix is copied into an ARGB pixel array.
 */
package callara.client.android.qrcode.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code images made with ZXing.
 */
public class QrcodeUtils {

    /**
     * Side length in pixels. ZXing scales the code up to fill this size.
     */
    private static final int SIZE = 500;

    private QrcodeUtils() {
    }

    /** A black-on-white QR code of the text, SIZE x SIZE pixels, with a narrow quiet zone. */
    public static Bitmap createQrcode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // Throws WriterException when the text does not fit in a QR code.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, matching the stride passed to setPixels. Pixel (x,
                // y) sits at y*width+x, so with width 500 the point (3, 2) is at index 1003.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

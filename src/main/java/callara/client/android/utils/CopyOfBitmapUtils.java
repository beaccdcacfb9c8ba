/*
 * Renders views into bitmaps and stamps one bitmap onto a copy of another. The overload that takes
 * a Context measures the view loosely to find its natural size. It then hands that size to the
 * exact-size overload, which measures again, lays the view out and draws it into a new ARGB_8888
 * bitmap.
 */
package callara.client.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class CopyOfBitmapUtils {

    private CopyOfBitmapUtils() {
    }

    /**
     * Lays the (possibly detached) view out at exactly width x height and draws it.
     */
    public static Bitmap makeViewBitmap(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap rejects zero sizes, so a 0 x 0 request still yields a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The view at its own size, at most width x height (a watermark keeps its natural size). */
    public static Bitmap makeViewBitmap(Context context, View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        // The view is measured a second time inside the call, now exactly at the size found above.
        return makeViewBitmap(view, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** A copy of src with the watermark drawn with its top-left corner at (left, top). */
    public static Bitmap makeBitmapWatermark(Bitmap src, Bitmap watermark, int left, int top) {
        // The result is always ARGB_8888, whatever src's own config is, and src itself is left
        // untouched.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        if (watermark != null) {
            // Any part of the watermark outside src is clipped. For example, a 200 x 50 watermark
            // at (860, 650) on a 1080 x 720 source sits 20 px from the right and bottom edges.
            canvas.drawBitmap(watermark, left, top, null);
        }
        return result;
    }
}

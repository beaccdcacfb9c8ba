// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.gpuimage.GPUImage), not served:
// applies a filter to a still picture offscreen. Where no GL is present the filter cannot run, and
// getBitmapWithFilterApplied answers an unfiltered copy of the picture.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.PixelBuffer;
import jp.co.cyberagent.android.filter.GPUImageFilter;

public class GPUImage {

    private final Context mContext;
    private GPUImageFilter mFilter;
    private Bitmap mCurrentBitmap;

    /**
     * Any context is accepted; GPUImage's constructor throws IllegalStateException on a device
     * without OpenGL ES 2.0, while this one checks nothing.
     */
    public GPUImage(Context context) {
        mContext = context;
        mFilter = new GPUImageFilter();
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter != null ? filter : new GPUImageFilter();
    }

    /**
     * A new bitmap of the picture with the filter applied; null when no picture was set.
     */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap bitmap = mCurrentBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        GPUImageRenderer renderer = new GPUImageRenderer(mFilter);
        renderer.setImageBitmap(bitmap);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        buffer.setRenderer(renderer);
        Bitmap result = null;
        if (buffer.isAvailable()) {
            result = buffer.getBitmap();
            mFilter.destroy();
            buffer.destroy();
        }
        if (result == null) {
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            result = bitmap.copy(config, true);
        }
        return result;
    }
}

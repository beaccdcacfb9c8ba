/*
 * Shows video frames through a GPUImage filter, reading them from an external texture that a
 * SurfaceTexture fills. The constructor uses runOnDraw to queue a GL-thread task. That task
 * creates the texture and its SurfaceTexture, then passes the SurfaceTexture to the listener. The
 * listener must therefore be set before the renderer next draws, or it never receives the surface.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo;

import android.graphics.SurfaceTexture;

import jp.co.cyberagent.android.OpenGlUtils;
import jp.co.cyberagent.android.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

public class GPUVideoRenderer extends GPUImageRenderer {

    private int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
    private SurfaceCreateListener mSurfaceCreateListener;

    public GPUVideoRenderer(GPUImageFilter filter) {
        super(filter);
        setUpSurfaceTexture();
    }

    /**
     * surface创建监听
     */
    public interface SurfaceCreateListener {
        void onSurfaceCreate(SurfaceTexture surfaceTexture);
    }

    public void setSurfaceCreateListener(SurfaceCreateListener listener) {
        this.mSurfaceCreateListener = listener;
    }

    public void setUpSurfaceTexture() {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                // The texture is created with the GL_TEXTURE_EXTERNAL_OES target, which a
                // SurfaceTexture needs for the texture it writes into.
                mGLTextureId = OpenGlUtils.loadTextureWithTag(GL_TEXTURE_EXTERNAL_OES);
                mSurfaceTexture = new SurfaceTexture(mGLTextureId);
                if (mSurfaceCreateListener != null) {
                    mSurfaceCreateListener.onSurfaceCreate(mSurfaceTexture);
                }
            }
        });
    }

    public void setInputSize(int size1, int size2) {
        // Stores the video's pixel size and recomputes the image scaling from it.
        this.mImageWidth = size1;
        this.mImageHeight = size2;
        adjustImageScaling();
    }

}

/*
 * Sets up a GL surface for video frames and forwards filter and size changes to the renderer. The
 * surface only draws when asked, so every change that affects the image ends with a render
 * request.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo;

import android.content.Context;
import android.opengl.GLSurfaceView;

import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoFilter;

import jp.co.cyberagent.android.filter.GPUImageFilter;

/**
 * Ties a GPUVideoView to a GPUVideoRenderer: the view draws on request, the renderer draws the
 * decoder's SurfaceTexture through the current filter.
 */
public class GPUVideo {

    private final Context mContext;
    private final GPUVideoRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;
    private GPUImageFilter mFilter;

    public GPUVideo(Context context) {
        mContext = context;
        // A plain pass-through filter is used until setFilter is called.
        mFilter = new GPUImageFilter();
        mRenderer = new GPUVideoRenderer(mFilter);
    }

    public void setGLSurfaceView(GPUVideoView view) {
        mGlSurfaceView = view;
        // The GL ES version must be set before setRenderer, and the render mode after it.
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(mRenderer);
        // Frames are drawn only on requestRender, never continuously.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    public void setSurfaceCreateListener(GPUVideoRenderer.SurfaceCreateListener listener) {
        mRenderer.setSurfaceCreateListener(listener);
    }

    public void setFilter(GPUVideoFilter filter) {
        mFilter = filter;
        mRenderer.setFilter(mFilter);
        requestRender();
    }

    /**
     * Size of the decoded video, so the frame keeps its aspect ratio.
     */
    public void setVideoSize(int width, int height) {
        mRenderer.setInputSize(width, height);
        requestRender();
    }

    public void deleteImage() {
        mRenderer.deleteImage();
        requestRender();
    }

    private void requestRender() {
        // Changes made before a surface is attached still reach the renderer, but nothing is drawn
        // yet.
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }
}

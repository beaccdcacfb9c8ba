// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.gpuimage.GPUImageRenderer), not
// served; the app subclasses it and uses its protected fields, as in 1.x. A GLSurfaceView renderer
// that draws the current image (a texture, a pixel buffer or a SurfaceTexture) through the filter.
// Its callbacks run only when a GLSurfaceView or PixelBuffer with a live GL context calls them;
// without one, work queued with runOnDraw simply waits.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.OpenGlUtils;
import jp.co.cyberagent.android.filter.GPUImageFilter;

public class GPUImageRenderer implements GLSurfaceView.Renderer {

    static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private GPUImageFilter mFilter;
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;

    protected int mGLTextureId = OpenGlUtils.NO_TEXTURE;
    protected SurfaceTexture mSurfaceTexture;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected int mImageWidth;
    protected int mImageHeight;

    public GPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLCubeBuffer.put(CUBE).position(0);
        mGLTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(TEXTURE_NO_ROTATION).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll();
        // The new SurfaceTexture frame is latched before drawing; GPUImage's renderer draws first
        // and calls updateTexImage afterwards, so there a frame shows one draw later.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
        }
        mFilter.onDraw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer);
    }

    /**
     * Swaps the filter on the GL thread: the old one is destroyed, the new one set up.
     */
    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final GPUImageFilter oldFilter = mFilter;
                mFilter = filter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                mFilter.init();
                GLES20.glUseProgram(mFilter.getProgram());
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    /**
     * Frees the image texture on the GL thread.
     */
    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                mGLTextureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    /**
     * Frame as RGBA pixels, rows from the top, width x height.
     */
    public void setImageBuffer(final IntBuffer data, final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                data.position(0);
                if (mGLTextureId == OpenGlUtils.NO_TEXTURE || mImageWidth != width || mImageHeight != height) {
                    if (mGLTextureId == OpenGlUtils.NO_TEXTURE) {
                        mGLTextureId = OpenGlUtils.loadTextureWithTag(GLES20.GL_TEXTURE_2D);
                    }
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGLTextureId);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
                    mImageWidth = width;
                    mImageHeight = height;
                    adjustImageScaling();
                } else {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mGLTextureId);
                    GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
                }
            }
        });
    }

    /**
     * Used by GPUImage to render a still picture.
     */
    void setImageBitmap(final Bitmap bitmap) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                mGLTextureId = OpenGlUtils.loadTexture(bitmap, mGLTextureId);
                mImageWidth = bitmap.getWidth();
                mImageHeight = bitmap.getHeight();
                adjustImageScaling();
            }
        });
    }

    /**
     * Fits the image inside the output, keeping its aspect ratio.
     */
    protected void adjustImageScaling() {
        // The image always fits inside, with bars in the black clear color. GPUImage's renderer
        // crops to fill by default (CENTER_CROP) and applies rotation and flips, which this one
        // never does.
        float[] cube = CUBE.clone();
        if (mOutputWidth > 0 && mOutputHeight > 0 && mImageWidth > 0 && mImageHeight > 0) {
            float ratio = Math.min((float) mOutputWidth / mImageWidth, (float) mOutputHeight / mImageHeight);
            float scaleX = mImageWidth * ratio / mOutputWidth;
            float scaleY = mImageHeight * ratio / mOutputHeight;
            for (int i = 0; i < cube.length; i += 2) {
                cube[i] *= scaleX;
                cube[i + 1] *= scaleY;
            }
        }
        mGLCubeBuffer.clear();
        mGLCubeBuffer.put(cube).position(0);
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    private void runAll() {
        while (true) {
            Runnable task;
            synchronized (mRunOnDraw) {
                task = mRunOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}

// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.PixelBuffer), not served: an offscreen
// EGL surface a GPUImageRenderer draws into on the calling thread. Where no EGL is present (for
// example on a JVM host), it is marked absent: convertRgbaData leaves the frame as it is and
// getBitmap answers null.
package jp.co.cyberagent.android;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

public class PixelBuffer {

    private static final String TAG = "PixelBuffer";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int mWidth;
    private final int mHeight;
    private GPUImageRenderer mRenderer;
    private EGL10 mEGL;
    private EGLDisplay mEGLDisplay;
    private EGLConfig mEGLConfig;
    private EGLContext mEGLContext;
    private EGLSurface mEGLSurface;
    private GL10 mGL;
    private boolean mAvailable;

    public PixelBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Any failure while setting up EGL is caught here and only marks the buffer unavailable,
        // whereas GPUImage's PixelBuffer does not catch EGL failures in its constructor.
        try {
            mEGL = (EGL10) EGLContext.getEGL();
            mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            mEGL.eglInitialize(mEGLDisplay, new int[2]);
            int[] configAttribs = {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!mEGL.eglChooseConfig(mEGLDisplay, configAttribs, configs, 1, count) || count[0] == 0) {
                throw new IllegalStateException("no EGL config");
            }
            mEGLConfig = configs[0];
            mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
            mEGLSurface = mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig,
                    new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
            if (!mEGL.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
                throw new IllegalStateException("eglMakeCurrent failed");
            }
            mGL = (GL10) mEGLContext.getGL();
            mAvailable = true;
        } catch (Throwable t) {
            // No EGL here (native library missing or no display): nothing will be drawn.
            Log.w(TAG, "no offscreen GL surface: " + t);
            mAvailable = false;
        }
    }

    public void setRenderer(GPUImageRenderer renderer) {
        mRenderer = renderer;
        if (!mAvailable) {
            return;
        }
        mRenderer.onSurfaceCreated(mGL, mEGLConfig);
        mRenderer.onSurfaceChanged(mGL, mWidth, mHeight);
    }

    /**
     * Draws one frame and writes the RGBA result back into data, rows from the top.
     */
    public void convertRgbaData(IntBuffer data) {
        if (!mAvailable || mRenderer == null) {
            return;
        }
        int[] pixels = readFrame();
        data.position(0);
        data.put(pixels, 0, Math.min(pixels.length, data.remaining()));
        data.position(0);
    }

    /**
     * The frame drawn as a bitmap; null when there is no GL surface.
     */
    public Bitmap getBitmap() {
        // This only checks that EGL came up and that a renderer is set. GPUImage's PixelBuffer
        // also returns null when called from a thread other than the one that built it, and no
        // thread is checked here.
        if (!mAvailable || mRenderer == null) {
            return null;
        }
        int[] rgba = readFrame();
        int[] argb = new int[rgba.length];
        for (int i = 0; i < rgba.length; i++) {
            // glReadPixels bytes are R,G,B,A in memory; read as a little-endian int that is ABGR.
            int p = rgba[i];
            argb[i] = (p & 0xff00ff00) | ((p & 0x00ff0000) >>> 16) | ((p & 0x000000ff) << 16);
        }
        return Bitmap.createBitmap(argb, mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    private int[] readFrame() {
        mRenderer.onDrawFrame(mGL);
        IntBuffer buffer = IntBuffer.allocate(mWidth * mHeight);
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] bottomUp = buffer.array();
        int[] topDown = new int[bottomUp.length];
        for (int row = 0; row < mHeight; row++) {
            System.arraycopy(bottomUp, row * mWidth, topDown, (mHeight - 1 - row) * mWidth, mWidth);
        }
        return topDown;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void destroy() {
        if (!mAvailable) {
            return;
        }
        mAvailable = false;
        mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEGL.eglDestroySurface(mEGLDisplay, mEGLSurface);
        mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
        mEGL.eglTerminate(mEGLDisplay);
    }
}

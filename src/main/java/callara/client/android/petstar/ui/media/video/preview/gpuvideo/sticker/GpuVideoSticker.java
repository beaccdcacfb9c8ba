/*
 * Prepares the GPU data for one placed sticker. init sets up the model's matrix and frame
 * textures, then bakes the model's placement matrix into a four-vertex quad. After that it
 * answers, for each play time, whether the sticker shows and which texture to draw. The renderer
 * reads the quad through getCubeBuffer and the texture through getTexture, and onDestroy frees the
 * model's textures.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker;

import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL side of one placed sticker: its frame textures and the quad its placement matrix gives.
 * init() and onDestroy() run on the GL thread.
 */
public class GpuVideoSticker {

    /**
     * Corners as x,y pairs: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final StickerModel mModel;
    private FloatBuffer mCubeBuffer;
    private boolean mInitialized;

    public GpuVideoSticker(StickerModel model) {
        mModel = model;
    }

    public void init() {
        // The matrix and frame textures must be set up before the matrix is read below.
        mModel.initOpenGLMatrix();
        mModel.initSticker(null);
        // The sticker shaders have no matrix uniform, so the quad is transformed here.
        float[] m = mModel.getTranslateMatrix();
        float[] cube = new float[CUBE.length];
        for (int i = 0; i < CUBE.length; i += 2) {
            float x = CUBE[i];
            float y = CUBE[i + 1];
            // Applies the column-major 4x4 matrix to (x, y, 0, 1), keeping scale, rotation and
            // translation and ignoring the z and w rows; e.g. a scale of 0.5 with a translation of
            // 0.2 maps corner (1, 1) to (0.7, 0.7).
            cube[i] = m[0] * x + m[4] * y + m[12];
            cube[i + 1] = m[1] * x + m[5] * y + m[13];
        }
        // The buffer is direct and in native order, 4 bytes per float, so GL can read it;
        // position(0) makes reads start at the first vertex.
        mCubeBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeBuffer.put(cube).position(0);
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean isActive(int playTime) {
        return mInitialized && mModel.isActive(playTime);
    }

    /**
     * Texture of the frame shown at playTime; only while isActive.
     */
    public int getTexture(int playTime) {
        return mModel.getCurrentSticker(playTime);
    }

    public FloatBuffer getCubeBuffer() {
        return mCubeBuffer;
    }

    public void onDestroy() {
        if (mInitialized && mModel.stickerTextures != null) {
            GLES20.glDeleteTextures(mModel.stickerTextures.length, mModel.stickerTextures, 0);
        }
        // Cleared so a repeated call deletes nothing a second time; the quad buffer is kept.
        mInitialized = false;
    }
}

// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageFilterGroup), not
// served: runs its filters in the order added, each drawing into a framebuffer the next one reads;
// the last draws to the current target. GL work happens only when a renderer draws.
package jp.co.cyberagent.android.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] TEXTURE_FLIPPED = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final List<GPUImageFilter> mFilters = new ArrayList<GPUImageFilter>();
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;
    private final FloatBuffer mTextureBuffer = floats(TEXTURE_NO_ROTATION);
    private final FloatBuffer mFlippedTextureBuffer = floats(TEXTURE_FLIPPED);

    public GPUImageFilterGroup() {
    }

    /**
     * A nested group stays one entry here and draws through its own onDraw, while GPUImage's group
     * flattens nested groups into a single list of filters.
     */
    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        int count = mFilters.size() - 1;
        if (count <= 0) {
            return;
        }
        mFrameBuffers = new int[count];
        mFrameBufferTextures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, mFrameBuffers, i);
            GLES20.glGenTextures(1, mFrameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int target, int mvpflag) {
        runPendingOnDrawTasks();
        if (!isInitialized() || mFilters.isEmpty()) {
            return;
        }
        int previousTexture = textureId;
        int previousTarget = target;
        int last = mFilters.size() - 1;
        for (int i = 0; i <= last; i++) {
            GPUImageFilter filter = mFilters.get(i);
            boolean toScreen = i == last || mFrameBuffers == null;
            if (!toScreen) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }
            // The first pass reads the caller's texture; later ones read the previous framebuffer,
            // which is stored upside down.
            FloatBuffer texCoords = i == 0 ? textureBuffer
                    : (i == last && last % 2 == 1 ? mFlippedTextureBuffer : mTextureBuffer);
            filter.onDraw(previousTexture, cubeBuffer, texCoords, previousTarget, mvpflag);
            if (!toScreen) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                previousTexture = mFrameBufferTextures[i];
                previousTarget = GLES20.GL_TEXTURE_2D;
            } else {
                break;
            }
        }
    }

    private void destroyFramebuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}

/*
 * Composes each video frame in two framebuffers: 0 collects the filtered frame plus stickers, and
 * 1 holds one sticker at a time. Each active sticker is blended onto 0 with premultiplied-alpha
 * blending, then mLastFilter draws 0 to the screen. Sticker lists change only through runOnDraw,
 * so creating and deleting GL objects happens on the GL thread between frames. setFrame supplies
 * the time that decides which stickers show and how far the closing fade has gone.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.content.Context;
import android.opengl.GLES20;

import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoSticker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.filter.GPUImageFilter;

/**
 * The whole video look: the colour filter draws the frame into a framebuffer, each sticker active
 * at the current time is drawn on a cleared layer and laid over it, and the last filter puts the
 * result on screen with the closing fade and logo. GL work runs on the renderer's thread.
 */
public class GPUVideoFilter extends GPUImageFilter {

    /**
     * Texture coordinates used whenever a framebuffer texture is read back, in place of the
     * caller's textureBuffer.
     */
    private static final float[] TEXTURE_FLIPPED = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final GPUVideoBaseFilter mBaseFilter;
    private final GPUVideoStickerFilter mStickerFilter;
    private final GPUVideoLastFilter mLastFilter;
    /**
     * Plain copy filter that blends the sticker layer onto the frame.
     */
    private final GPUImageFilter mOverlayFilter = new GPUImageFilter();
    private final List<GpuVideoSticker> mStickers = new ArrayList<>();
    private final FloatBuffer mFlippedTextureBuffer;
    /**
     * Null until the output size is known; onDraw draws nothing before then.
     */
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;
    /**
     * Play time in ms, set by setFrame.
     */
    private int mCurrentPosition;

    public GPUVideoFilter(Context context, GPUVideoBaseFilter baseFilter, List<GpuVideoSticker> stickers) {
        mBaseFilter = baseFilter;
        mStickerFilter = new GPUVideoStickerFilter(context);
        mLastFilter = new GPUVideoLastFilter(context);
        mFlippedTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_FLIPPED.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mFlippedTextureBuffer.put(TEXTURE_FLIPPED).position(0);
        if (stickers != null) {
            // Only references are stored here; the stickers are initialised later in onInit, on
            // the GL thread.
            mStickers.addAll(stickers);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Every child filter and sticker needs its GL program created in the same context.
        mBaseFilter.init();
        mStickerFilter.init();
        mLastFilter.init();
        mOverlayFilter.init();
        for (GpuVideoSticker sticker : mStickers) {
            sticker.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        mBaseFilter.onOutputSizeChanged(width, height);
        mStickerFilter.onOutputSizeChanged(width, height);
        mLastFilter.onOutputSizeChanged(width, height);
        mOverlayFilter.onOutputSizeChanged(width, height);
        // Old buffers are freed before new ones are made, so a size change does not leave the
        // previous pair behind.
        deleteFrameBuffers();
        // 0: the filtered frame with stickers; 1: the layer one sticker is drawn on.
        mFrameBuffers = new int[2];
        mFrameBufferTextures = new int[2];
        GLES20.glGenFramebuffers(2, mFrameBuffers, 0);
        GLES20.glGenTextures(2, mFrameBufferTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
            // Null data allocates an empty texture at the new output size.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
        }
        // Unbinding restores the default framebuffer and texture, so later GL work is not drawn
        // into these.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued sticker changes run before the early return, so they apply even before the
        // buffers exist.
        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        // Cleared to opaque black, so areas the base filter leaves empty show black.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mBaseFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        for (GpuVideoSticker sticker : mStickers) {
            // Inactive stickers are skipped at the current time, so stickers appear and disappear
            // as setFrame advances.
            if (!sticker.isActive(mCurrentPosition)) {
                continue;
            }
            // The sticker is drawn alone into the layer buffer, and the layer is then blended onto
            // the frame.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[1]);
            mStickerFilter.onDraw(sticker.getTexture(mCurrentPosition), sticker.getCubeBuffer(), textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            GLES20.glEnable(GLES20.GL_BLEND);
            // ONE / ONE_MINUS_SRC_ALPHA blending expects the layer's colours to be already
            // multiplied by its alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            mOverlayFilter.onDraw(mFrameBufferTextures[1], cubeBuffer, mFlippedTextureBuffer);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The composed frame goes to the screen, which is bound again just above.
        mLastFilter.onDraw(mFrameBufferTextures[0], cubeBuffer, mFlippedTextureBuffer, GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Current play time and the video length, both in ms; the last TAIL ms fade out.
     */
    public void setFrame(int position, int duration) {
        mCurrentPosition = position;
        mStickerFilter.setCurrentPosition(position);
        // tail is how many ms the position has entered the final TAIL ms. For example, position
        // duration - TAIL + 300 gives 300, and any earlier position gives 0.
        int tail = Math.max(0, position - (duration - (int) GPUVideoLastFilter.TAIL));
        mStickerFilter.setTail(tail);
        mLastFilter.setTail(tail);
    }

    public void setStickers(final List<GpuVideoSticker> stickers) {
        // Deferred to the GL thread, where the old stickers' GL objects are released and the new
        // ones created before the next frame.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                for (GpuVideoSticker sticker : mStickers) {
                    sticker.onDestroy();
                }
                mStickers.clear();
                if (stickers != null) {
                    for (GpuVideoSticker sticker : stickers) {
                        sticker.init();
                        mStickers.add(sticker);
                    }
                }
            }
        });
    }

    public void addSticker(final GpuVideoSticker sticker) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                sticker.init();
                mStickers.add(sticker);
            }
        });
    }

    @Override
    public void onDestroy() {
        deleteFrameBuffers();
        for (GpuVideoSticker sticker : mStickers) {
            sticker.onDestroy();
        }
        mBaseFilter.destroy();
        mStickerFilter.destroy();
        mLastFilter.destroy();
        mOverlayFilter.destroy();
        super.onDestroy();
    }

    private void deleteFrameBuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }
}

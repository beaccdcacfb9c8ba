// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageTwoInputFilter), not
// served: a filter whose shader also samples a second image (inputImageTexture2) given as a bitmap.
// The bitmap is uploaded on the renderer's GL thread; without a renderer it is only kept.
package jp.co.cyberagent.android.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.OpenGlUtils;

public class GPUImageTwoInputFilter extends GPUImageFilter {

    private int mFilterInputTextureUniform2;
    private int mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    private Bitmap mBitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        // This uses the plain vertex shader, so it has no textureCoordinate2 varying as GPUImage's
        // two-input filter does; a shader here must sample inputImageTexture2 at
        // textureCoordinate.
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            setBitmap(mBitmap);
        }
    }

    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mFilterSourceTexture2 == OpenGlUtils.NO_TEXTURE && !bitmap.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    mFilterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
        mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
            GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        }
    }
}

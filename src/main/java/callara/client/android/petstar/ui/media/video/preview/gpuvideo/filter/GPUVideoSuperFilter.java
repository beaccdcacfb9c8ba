/*
 * Filter that builds its fragment shader either for preview from an external video texture or for
 * an ordinary 2D texture, and can sample a second image on texture unit 3. The constructor
 * rewrites the shader source, and getTextureTarget picks the matching texture target.
 * setCurveBitmap uploads the second image on the GL thread. Once that texture exists,
 * onDrawArraysPre binds it before each draw.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import jp.co.cyberagent.android.OpenGlUtils;

public class GPUVideoSuperFilter extends GPUVideoBaseFilter {
    private int mFilterInputTextureUniform2;
    /**
     * -1 means no second texture yet; both the upload and the binding test for it.
     */
    private int mFilterSourceTexture2 = -1;

    private boolean mIsPreview;
    private static final String VIDEO_TARGET = "video_target";

    public GPUVideoSuperFilter(String vertexShader, String fragment
            , boolean isPreview) {
        super(vertexShader, preview(fragment, isPreview));
        this.mIsPreview = isPreview;
    }

    private static String preview(String fragment,
                                         boolean isPreview) {
        String preview = "";
        if (isPreview)
            preview = "#extension GL_OES_EGL_image_external:require\n";
        // Every occurrence of video_target becomes the sampler type. With preview on, "uniform
        // video_target inputImageTexture" becomes "uniform samplerExternalOES inputImageTexture",
        // placed after the extension line that this type requires.
        return preview + fragment.replace(VIDEO_TARGET,
                isPreview ? "samplerExternalOES" : "sampler2D");
    }


    @Override
    public void onInit() {
        super.onInit();
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(),
                "inputImageTexture2"); // This does not required a bitmap or any
        // particular texture number at this
        // point but OpenGL will still index
        // the uniform, started from zero
    }

    @Override
    protected int getTextureTarget() {
        // Must agree with the sampler type chosen in preview, or the shader samples the wrong kind
        // of texture.
        return mIsPreview?GLES11Ext.GL_TEXTURE_EXTERNAL_OES:GLES20.GL_TEXTURE_2D;
    }

    /*
     * Bitmap for GL_TEXTURE3
     */
    public void setCurveBitmap(final Bitmap bitmap) {
        // Null or recycled bitmaps are ignored; the upload itself is queued to run on the GL
        // thread.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        if (bitmap != null) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // Only the first bitmap is uploaded; later calls are skipped until onDestroy
                    // resets the id to -1.
                    if (mFilterSourceTexture2 == -1) {
                        if (!bitmap.isRecycled()) {
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                            mFilterSourceTexture2 = OpenGlUtils.loadTexture(
                                    bitmap, mFilterSourceTexture2);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // when {@link mFilterSourceTexture2} is -1,
        // the shader that contains multiple inputImageTexture
        // should invoke {@link #setCurveBitmap(Bitmap)}to assign value for
        // mFilterSourceTexture2.

        // Binding the second texture.
        if (mFilterSourceTexture2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                    mFilterSourceTexture2);
            // Points the second sampler at unit 3, the same unit used for the upload.
            GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{
                mFilterSourceTexture2
        }, 0);
        // Resetting to -1 stops the deleted texture from being bound and lets a later
        // setCurveBitmap upload again.
        mFilterSourceTexture2 = -1;
    }
}

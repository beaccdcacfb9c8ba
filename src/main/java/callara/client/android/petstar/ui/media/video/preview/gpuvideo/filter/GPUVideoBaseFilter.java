/*
 * Lets subclasses choose which texture target the input frame is bound to, while reusing
 * GPUImageFilter's drawing path.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.filter.GPUImageFilter;

/**
 * Base of the video filters: draws its input bound to the texture target the subclass names
 * (a 2D texture by default, or an external OES texture for the live preview).
 */
public class GPUVideoBaseFilter extends GPUImageFilter {

    public GPUVideoBaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Overridden by subclasses that take another kind of texture.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The three-argument draw call is routed to the overload that takes an explicit target.
        onDraw(textureId, cubeBuffer, textureBuffer, getTextureTarget(), 0);
    }
}

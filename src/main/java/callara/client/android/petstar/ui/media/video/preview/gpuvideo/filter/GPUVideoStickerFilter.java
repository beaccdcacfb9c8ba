/*
 * Filter whose shader receives the same tail-based opacity as GPUVideoLastFilter, but it keeps no
 * copy of the value and draws no logo. Each draw first clears the target to white with zero alpha,
 * so nothing from the previous frame remains, and then runs the normal pass. mCurrentPosition is
 * stored but not read here; it is protected so subclasses can use it.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.content.Context;
import android.opengl.GLES20;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.TextResourceReader;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.filter.GPUImageFilter;

public class GPUVideoStickerFilter extends GPUImageFilter {
    private int mTailLocation;
    protected int mCurrentPosition;

    public GPUVideoStickerFilter(Context context) {
        super(TextResourceReader.readTextFileFromResource(context, R.raw.last_vertex_shader_in),
                TextResourceReader.readTextFileFromResource(context, R.raw.last_fragment_shader_in));
    }


    public void setTail(int tail) {
        // Uses GPUVideoLastFilter.TAIL so both filters fade on the same scale: tail 1000 gives
        // 0.5, and 2000 or more gives 0.
        if (tail < GPUVideoLastFilter.TAIL) {
            float current = tail / GPUVideoLastFilter.TAIL;
            float opacity = 1 - current;
            setFloat(mTailLocation, opacity);
        } else {
            setFloat(mTailLocation, 0f);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        mTailLocation = GLES20.glGetUniformLocation(
                mGLProgId, "tail");
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The clear color has zero alpha, so areas the pass leaves uncovered stay transparent
        // rather than opaque white.
        GLES20.glClearColor(1, 1, 1, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}

/*
 * Final-pass filter that turns a tail value into an opacity for the shader's tail uniform and
 * draws a logo on top while that opacity is above zero. setTail computes the opacity, keeps it in
 * mTail and forwards the raw value to the logo. onDraw runs the normal pass and then the logo. The
 * logo is set up and torn down in this filter's onInit and onDestroy.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.content.Context;
import android.opengl.GLES20;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoLogo;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.TextResourceReader;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.filter.GPUImageFilter;

public class GPUVideoLastFilter extends GPUImageFilter {
    /**
     * Length of the fade, in the same units as the value passed to setTail.
     */
    public static final float TAIL = 2000f;
    private int mTailLocation;
    private float mTail;
    private GpuVideoLogo mGpuVideoLogo;
    private Context mContext;

    public GPUVideoLastFilter(Context context) {
        super(TextResourceReader.readTextFileFromResource(context, R.raw.last_vertex_shader_out),
                TextResourceReader.readTextFileFromResource(context, R.raw.last_fragment_shader_out));
        this.mContext = context;
        mGpuVideoLogo = new GpuVideoLogo(mContext);
    }

    @Override
    public void onInit() {
        super.onInit();
        mTailLocation = GLES20.glGetUniformLocation(
                mGLProgId, "tail");
        mGpuVideoLogo.init();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int target, int mvpflag) {
        super.onDraw(textureId, cubeBuffer, textureBuffer, target, mvpflag);
        // The logo is drawn after the base pass so it sits on top, and only while mTail is
        // positive.
        if (mGpuVideoLogo.isInitialized() && mTail > 0) {
            mGpuVideoLogo.onDraw(cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGpuVideoLogo.onDestroy();
    }

    public void setTail(int tail) {
        // Opacity falls linearly from 1 at 0 to 0 at TAIL. For example, tail 500 gives 0.75, 1500
        // gives 0.25, and 2000 or more gives 0.
        if (tail < TAIL) {
            float current = tail / TAIL;
            float opacity = 1 - current;
            setFloat(mTailLocation, opacity);
            mTail = opacity;
        } else {
            setFloat(mTailLocation, 0f);
            mTail = 0f;
        }
        if (mGpuVideoLogo!=null)
            mGpuVideoLogo.setTail(tail);
    }

}

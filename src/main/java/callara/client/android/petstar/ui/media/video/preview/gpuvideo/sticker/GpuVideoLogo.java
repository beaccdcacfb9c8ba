/*
 * Draws the logo texture in a small centred quad with an opacity that follows the closing fade.
 * init loads and uploads the bitmap once. setTail turns the fade position into an alpha, and
 * onDraw blends the quad over whatever framebuffer is bound. If the resource cannot be decoded as
 * a bitmap, init leaves the object uninitialised and every draw becomes a no-op.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoLastFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.OpenGlUtils;
import jp.co.cyberagent.android.filter.GPUImageFilter;

/**
 * The app logo drawn in the middle of the last frames, fading in as the video fades out.
 * init(), onDraw() and onDestroy() run on the GL thread.
 */
public class GpuVideoLogo {

    /**
     * The whole colour, alpha included, is multiplied by alpha, matching the premultiplied
     * blending in onDraw.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float alpha;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * alpha;\n"
            + "}";
    /** Logo quad: a quarter of the frame width, centred. */
    private static final float[] CUBE = {-0.25f, -0.25f, 0.25f, -0.25f, -0.25f, 0.25f, 0.25f, 0.25f};

    private final Context mContext;
    private final GPUImageFilter mFilter = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    private final FloatBuffer mCubeBuffer;
    /**
     * Stays NO_TEXTURE until init succeeds, and again after onDestroy.
     */
    private int mTexture = OpenGlUtils.NO_TEXTURE;
    private int mAlphaLocation;
    private float mAlpha;
    private boolean mInitialized;

    public GpuVideoLogo(Context context) {
        mContext = context;
        mCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeBuffer.put(CUBE).position(0);
    }

    public void init() {
        Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);
        // Without a bitmap logo (e.g. a vector drawable) nothing is drawn.
        if (logo == null) {
            return;
        }
        // The program must exist before its uniform location can be looked up.
        mFilter.init();
        mAlphaLocation = GLES20.glGetUniformLocation(mFilter.getProgram(), "alpha");
        mTexture = OpenGlUtils.loadTexture(logo, OpenGlUtils.NO_TEXTURE);
        // Once uploaded to GL, the bitmap is no longer needed here.
        logo.recycle();
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Same tail as GPUVideoLastFilter.setTail: 0 is the start of the fade, TAIL its end.
     */
    public void setTail(int tail) {
        // The result is clamped to 0..1, so positions before the fade stay invisible and tails
        // past TAIL stay fully opaque.
        mAlpha = Math.max(0f, Math.min(1f, tail / GPUVideoLastFilter.TAIL));
    }

    public void onDraw(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Nothing is drawn before the fade begins or when the logo failed to load.
        if (!mInitialized || mAlpha <= 0f) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // glUniform1f sets the value on the program currently in use, so that program must be made
        // current first.
        GLES20.glUseProgram(mFilter.getProgram());
        GLES20.glUniform1f(mAlphaLocation, mAlpha);
        // The logo's own quad is drawn, not the caller's cubeBuffer, which keeps it small and
        // centred.
        mFilter.onDraw(mTexture, mCubeBuffer, textureBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void onDestroy() {
        if (mInitialized) {
            mFilter.destroy();
            // The texture was created in init, so it is only deleted when init succeeded.
            GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
            mTexture = OpenGlUtils.NO_TEXTURE;
        }
        mInitialized = false;
    }
}

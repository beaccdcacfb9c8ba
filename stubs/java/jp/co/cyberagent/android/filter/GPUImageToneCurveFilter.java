// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageToneCurveFilter), not
// served: maps each channel through a curve given by control points (0..1), then all channels through
// the composite curve. Curves join the points with straight lines. The curve table is uploaded as a
// 256x1 texture when a renderer draws; without one the filter only keeps its points.
package jp.co.cyberagent.android.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

import jp.co.cyberagent.android.OpenGlUtils;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    public static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D toneCurveTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float r = texture2D(toneCurveTexture, vec2(color.r, 0.0)).r;\n"
            + "    lowp float g = texture2D(toneCurveTexture, vec2(color.g, 0.0)).g;\n"
            + "    lowp float b = texture2D(toneCurveTexture, vec2(color.b, 0.0)).b;\n"
            + "    gl_FragColor = vec4(r, g, b, color.a);\n"
            + "}";

    private static final PointF[] DEFAULT_POINTS = new PointF[]{
            new PointF(0f, 0f), new PointF(0.5f, 0.5f), new PointF(1f, 1f)};

    private PointF[] mRgbCompositeControlPoints = DEFAULT_POINTS;
    private PointF[] mRedControlPoints = DEFAULT_POINTS;
    private PointF[] mGreenControlPoints = DEFAULT_POINTS;
    private PointF[] mBlueControlPoints = DEFAULT_POINTS;
    private int mToneCurveTextureUniformLocation;
    private final int[] mToneCurveTexture = new int[]{OpenGlUtils.NO_TEXTURE};

    public GPUImageToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mToneCurveTextureUniformLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        mToneCurveTexture[0] = OpenGlUtils.loadTextureWithTag(GLES20.GL_TEXTURE_2D);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateToneCurveTexture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, mToneCurveTexture, 0);
        mToneCurveTexture[0] = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (mToneCurveTexture[0] != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mToneCurveTexture[0]);
            GLES20.glUniform1i(mToneCurveTextureUniformLocation, 3);
        }
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        mRgbCompositeControlPoints = points;
        updateToneCurveTexture();
    }

    public void setRedControlPoints(PointF[] points) {
        mRedControlPoints = points;
        updateToneCurveTexture();
    }

    public void setGreenControlPoints(PointF[] points) {
        mGreenControlPoints = points;
        updateToneCurveTexture();
    }

    public void setBlueControlPoints(PointF[] points) {
        mBlueControlPoints = points;
        updateToneCurveTexture();
    }

    private void updateToneCurveTexture() {
        final byte[] table = buildTable();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mToneCurveTexture[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(table));
            }
        });
    }

    /**
     * 256 RGBA entries: channel curve first, then the composite curve.
     */
    private byte[] buildTable() {
        int[] rgb = curve(mRgbCompositeControlPoints);
        int[] red = curve(mRedControlPoints);
        int[] green = curve(mGreenControlPoints);
        int[] blue = curve(mBlueControlPoints);
        byte[] table = new byte[256 * 4];
        for (int i = 0; i < 256; i++) {
            table[i * 4] = (byte) rgb[red[i]];
            table[i * 4 + 1] = (byte) rgb[green[i]];
            table[i * 4 + 2] = (byte) rgb[blue[i]];
            table[i * 4 + 3] = (byte) 255;
        }
        return table;
    }

    /**
     * Values 0..255 for inputs 0..255, joining the sorted points with straight lines and holding
     * the end values flat outside them.
     */
    private static int[] curve(PointF[] points) {
        // Straight segments leave a corner at every inner point. GPUImage's tone curve filter fits
        // a cubic spline through the points instead, so the same points give a different curve.
        // For (0,0), (0.5,0.7) and (1,1), the value at x 0.25 is 0.35 here and about 0.39 there.
        PointF[] sorted = points.clone();
        Arrays.sort(sorted, new Comparator<PointF>() {
            @Override
            public int compare(PointF a, PointF b) {
                return Float.compare(a.x, b.x);
            }
        });
        int[] out = new int[256];
        for (int i = 0; i < 256; i++) {
            float x = i / 255f;
            float y;
            if (x <= sorted[0].x) {
                y = sorted[0].y;
            } else if (x >= sorted[sorted.length - 1].x) {
                y = sorted[sorted.length - 1].y;
            } else {
                int k = 1;
                while (sorted[k].x < x) {
                    k++;
                }
                PointF p0 = sorted[k - 1];
                PointF p1 = sorted[k];
                float span = p1.x - p0.x;
                y = span <= 0f ? p1.y : p0.y + (p1.y - p0.y) * (x - p0.x) / span;
            }
            out[i] = Math.max(0, Math.min(255, Math.round(y * 255f)));
        }
        return out;
    }
}

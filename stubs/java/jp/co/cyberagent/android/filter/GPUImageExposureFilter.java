// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageExposureFilter), not served: multiplies the colour by 2^exposure (-10..10, 0 = none).
// The shader applies it when a renderer draws; without one the filter only keeps its value.
package jp.co.cyberagent.android.filter;

import android.opengl.GLES20;

public class GPUImageExposureFilter extends GPUImageFilter {

    public static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float exposure;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb * pow(2.0, exposure), color.a);\n"
            + "}";

    private final float mexposure;
    private int mexposureLocation;

    /**
     * The exposure is fixed when the filter is built. GPUImage's filter also has a no-argument
     * constructor and setExposure for later changes.
     */
    public GPUImageExposureFilter(float exposure) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mexposure = exposure;
    }

    @Override
    public void onInit() {
        super.onInit();
        mexposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(mexposureLocation, mexposure);
    }
}

// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageContrastFilter), not served: scales each channel around mid grey by contrast (0..4, 1 = none).
// The shader applies it when a renderer draws; without one the filter only keeps its value.
package jp.co.cyberagent.android.filter;

import android.opengl.GLES20;

public class GPUImageContrastFilter extends GPUImageFilter {

    public static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float contrast;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n"
            + "}";

    private final float mcontrast;
    private int mcontrastLocation;

    /**
     * The contrast is fixed when the filter is built. GPUImage's filter also has a no-argument
     * constructor and setContrast for later changes.
     */
    public GPUImageContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mcontrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        mcontrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(mcontrastLocation, mcontrast);
    }
}

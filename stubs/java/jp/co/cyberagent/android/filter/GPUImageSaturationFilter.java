// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageSaturationFilter), not served: mixes the colour with its grey (0..2, 1 = none).
// The shader applies it when a renderer draws; without one the filter only keeps its value.
package jp.co.cyberagent.android.filter;

import android.opengl.GLES20;

public class GPUImageSaturationFilter extends GPUImageFilter {

    public static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float saturation;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, saturation), color.a);\n"
            + "}";

    private final float msaturation;
    private int msaturationLocation;

    /**
     * The saturation is fixed when the filter is built. GPUImage's filter also has a no-argument
     * constructor and setSaturation for later changes.
     */
    public GPUImageSaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        msaturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        msaturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(msaturationLocation, msaturation);
    }
}

// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageBrightnessFilter), not served: adds brightness (-1..1) to each channel.
// The shader applies it when a renderer draws; without one the filter only keeps its value.
package jp.co.cyberagent.android.filter;

import android.opengl.GLES20;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    public static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float brightness;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.a);\n"
            + "}";

    private final float mbrightness;
    private int mbrightnessLocation;

    /**
     * The brightness is fixed when the filter is built. GPUImage's filter also has a no-argument
     * constructor and setBrightness for later changes.
     */
    public GPUImageBrightnessFilter(float brightness) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mbrightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        mbrightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(mbrightnessLocation, mbrightness);
    }
}

// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageHueFilter), not served:
// rotates the hue by an angle in degrees (in YIQ space). The shader applies it when a renderer draws;
// without one the filter only keeps its value.
package jp.co.cyberagent.android.filter;

import android.opengl.GLES20;

public class GPUImageHueFilter extends GPUImageFilter {

    public static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float hueAdjust;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    float i = dot(color.rgb, vec3(0.596, -0.274, -0.322));\n"
            + "    float q = dot(color.rgb, vec3(0.211, -0.523, 0.312));\n"
            + "    float c = cos(hueAdjust);\n"
            + "    float s = sin(hueAdjust);\n"
            + "    float i2 = i * c - q * s;\n"
            + "    float q2 = i * s + q * c;\n"
            + "    vec3 rgb = vec3(y + 0.956 * i2 + 0.621 * q2, y - 0.272 * i2 - 0.647 * q2, y - 1.106 * i2 + 1.703 * q2);\n"
            + "    gl_FragColor = vec4(rgb, color.a);\n"
            + "}";

    private final float mHue;
    private int mHueLocation;

    /**
     * The hue is fixed when the filter is built. GPUImage's filter also has a no-argument
     * constructor and setHue for later changes.
     */
    public GPUImageHueFilter(float hue) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        mHue = hue;
    }

    @Override
    public void onInit() {
        super.onInit();
        mHueLocation = GLES20.glGetUniformLocation(getProgram(), "hueAdjust");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Degrees to radians, wrapped into one turn.
        setFloat(mHueLocation, (float) Math.toRadians(mHue % 360f));
    }
}

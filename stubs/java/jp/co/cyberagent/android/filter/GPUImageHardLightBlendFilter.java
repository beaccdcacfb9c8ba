// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageHardLightBlendFilter), not served:
// hard light: multiply where the second image is dark, screen where it is light. The second image's alpha sets how strongly it is blended in.
package jp.co.cyberagent.android.filter;

public class GPUImageHardLightBlendFilter extends GPUImageTwoInputFilter {

    public static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate);\n"
            + "    mediump vec3 m = 2.0 * base.rgb * overlay.rgb;\n"
            + "    mediump vec3 s = vec3(1.0) - 2.0 * (vec3(1.0) - base.rgb) * (vec3(1.0) - overlay.rgb);\n"
            + "    mediump vec3 blended = mix(m, s, step(0.5, overlay.rgb));\n"
            + "    gl_FragColor = vec4(mix(base.rgb, blended, overlay.a), base.a);\n"
            + "}";

    public GPUImageHardLightBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}

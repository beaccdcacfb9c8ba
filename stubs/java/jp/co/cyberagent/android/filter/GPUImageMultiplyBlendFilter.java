// Stand-in for the GPUImage 1.x fork (jp.co.cyberagent.android.filter.GPUImageMultiplyBlendFilter), not served:
// multiplies the two images. The second image's alpha sets how strongly it is blended in.
package jp.co.cyberagent.android.filter;

public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {

    public static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate);\n"
            + "    mediump vec3 blended = base.rgb * overlay.rgb;\n"
            + "    gl_FragColor = vec4(mix(base.rgb, blended, overlay.a), base.a);\n"
            + "}";

    public GPUImageMultiplyBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}

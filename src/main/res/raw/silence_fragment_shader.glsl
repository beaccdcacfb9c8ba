precision mediump float;
varying vec2 textureCoordinate;
uniform video_target inputImageTexture;
uniform sampler2D inputImageTexture2;

// Grey tone, then a light pass through the curve image.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    float m = texture2D(inputImageTexture2, vec2(l, 0.5)).g;
    gl_FragColor = vec4(vec3(m), c.a);
}

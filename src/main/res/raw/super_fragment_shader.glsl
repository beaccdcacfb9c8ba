precision mediump float;
varying vec2 textureCoordinate;
uniform video_target inputImageTexture;
uniform sampler2D inputImageTexture2;

// Each channel is mapped through the curve image: x is the input level, the row picks nothing.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float r = texture2D(inputImageTexture2, vec2(c.r, 0.5)).r;
    float g = texture2D(inputImageTexture2, vec2(c.g, 0.5)).g;
    float b = texture2D(inputImageTexture2, vec2(c.b, 0.5)).b;
    gl_FragColor = vec4(r, g, b, c.a);
}

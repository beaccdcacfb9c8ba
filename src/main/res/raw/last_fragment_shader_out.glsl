precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float tail;

// Fades the frame to black as tail goes from 1 down to 0 at the end of the video.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(c.rgb * (0.3 + 0.7 * tail), c.a);
}

precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float tail;

// Sticker layer: drawn with the given opacity.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = c * tail;
}

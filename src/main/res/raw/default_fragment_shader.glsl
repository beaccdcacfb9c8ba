precision mediump float;
varying vec2 textureCoordinate;
uniform video_target inputImageTexture;

void main() {
    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
}

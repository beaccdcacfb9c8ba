/*
 * Contract for one encoding session: begin it with the camera info, the camera and output sizes
 * and the H.264 and PCM file paths, feed camera frames and audio buffers, then end it.
 */
package dravidor.client.android.camera.recorder.encoder;

import android.hardware.Camera;

public interface IVideoEncoder {
    void encoderBegin(Camera.CameraInfo cameraInfo, int cameraWidth, int cameraHeight, int videoWidth, int videoHeight, String h264SaveFilePath, String pcmSaveFilePath);

    boolean encoderCameraBuffer(byte[] buffer);

    boolean encoderAudioBuffer(byte[] buffer);

    void encoderEnd();
}

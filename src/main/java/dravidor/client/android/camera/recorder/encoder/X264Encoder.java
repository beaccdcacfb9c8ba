/*
 * Implements the encoder contract by handing each call to the native X264Compress routines. A
 * session handle returned by compressBegin is kept and passed to every later buffer and end call.
 */
package dravidor.client.android.camera.recorder.encoder;

import android.content.Context;
import android.hardware.Camera;

import dravidor.client.android.camera.jni.X264Compress;

public class X264Encoder implements IVideoEncoder {
    private Context mContext;

    /**
     * Long.MIN_VALUE marks that no native session is open; any other value is the handle from
     * compressBegin.
     */
    private long mDataEncoder = Long.MIN_VALUE;

    public X264Encoder(Context context) {
        mContext = context;
    }

    @Override
    public void encoderBegin(Camera.CameraInfo cameraInfo, int cameraWidth, int cameraHeight, int videoWidth, int videoHeight, String h264SaveFilePath, String pcmSaveFilePath) {
        // When a session is already open, this call only closes it and leaves no session open, so
        // a second call is needed to start a new one.
        if (mDataEncoder != Long.MIN_VALUE) {
            encoderEnd();
        } else {
            mDataEncoder = X264Compress.compressBegin(cameraInfo, cameraWidth, cameraHeight, videoWidth, videoHeight, h264SaveFilePath, pcmSaveFilePath);
        }
    }

    @Override
    public boolean encoderCameraBuffer(byte[] buffer) {
        // True only when a session is open and the native call returns a positive result;
        // otherwise the frame is reported as not encoded.
        if (mDataEncoder != Long.MIN_VALUE && X264Compress.compressCameraBuffer(mDataEncoder, buffer) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean encoderAudioBuffer(byte[] buffer) {
        if (mDataEncoder != Long.MIN_VALUE && X264Compress.compressAudioBuffer(mDataEncoder, buffer) > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void encoderEnd() {
        if (mDataEncoder != Long.MIN_VALUE) {
            X264Compress.compressEnd(mDataEncoder);
            // Resetting the handle makes repeated end calls do nothing and lets a later begin open
            // a new session.
            mDataEncoder = Long.MIN_VALUE;
        }
    }
}

/*
 * Binds native ycffmpeg calls for one compression session: compressBegin returns a long context
 * handle that the camera-buffer, audio-buffer and end calls then take.
 */
package dravidor.client.android.camera.jni;

import android.hardware.Camera;

public class X264Compress {
	
	static{
        System.loadLibrary("ycffmpeg");
	}
	
	
	public static native long compressBegin(Camera.CameraInfo info, int width, int height, int bitrate, int fps, String videoOut, String audioOut);

    public static native int compressCameraBuffer(long context, byte[] buffer);

    public static native int compressAudioBuffer(long context, byte[] buffer);

    public static native int compressEnd(long context);

}

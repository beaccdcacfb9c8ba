/*
 * Binds a native process call from ycffmpeg that takes input and output paths plus a Callback
 * whose methods the native side can call.
 */
package dravidor.client.android.camera.jni;

public class FFmpegProcess {

    static {
        System.loadLibrary("ycffmpeg");
    }


    public static interface Callback {

        public int[] onPrepare(int videoDuration, int audioDuration, int rotation, int width, int height);

        public boolean onFrameAvailable(int index, int frameNum);
    }

    public static native int process(String inputPath, String outputPath, Callback callback);
}

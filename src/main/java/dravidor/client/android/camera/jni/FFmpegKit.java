/*
 * Exposes the native ycffmpeg library to Java: runFFmpegCommand splits a command string on
 * whitespace, passes the tokens to run, and treats a zero return as success.
 */
package dravidor.client.android.camera.jni;

import callara.client.android.utils.LogUtils;

public class FFmpegKit {

    static {
        System.loadLibrary("ycffmpeg");
    }

    public static boolean runFFmpegCommand(String cmd) {
        String[] commands = cmd.split("\\s+");
        LogUtils.d("demo", cmd + "   --->  ");
        boolean result = run(commands) == 0;
        LogUtils.d("demo", result + "   --->  "+cmd);
        return result;
    }

    public static native int run(String[] command);

    public static native int getVideoInfo(String inputUrl, int[] out);
}

// Stand-in for jlog (com.jiongbull.jlog.util.LogUtils), not served by any registry.
// Places the log folders: under the app's external files folder once a Logger was built, else under
// the external storage root.
package com.jiongbull.jlog.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LogUtils {

    private static volatile File sRoot;

    private LogUtils() {}

    /**
     * Called by Logger.Builder so folders go under the app's own storage.
     */
    public static void setRoot(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        sRoot = root;
    }

    /**
     * Full path of the log folder named dirName (not created here).
     */
    public static String genDirPath(String dirName) {
        File root = sRoot != null ? sRoot : Environment.getExternalStorageDirectory();
        return new File(root, dirName).getAbsolutePath();
    }
}

/*
 * Answers external storage questions and returns the app's external cache and files directories,
 * passing straight through to Environment and Context.
 */
package callara.client.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /** True when external storage is mounted, read-only or not. */
    public static boolean isExternalStorageExist() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts here, so check isExternalStorageMountedReadWrite before
        // writing.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** The app's cache directory on external storage; null when that is not available. */
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /** The app's files directory (of the given type, or the root for null) on external storage. */
    public static File getExternalFilesDir(Context context, String type) {
        // Like the cache directory, this is null while external storage is unavailable.
        return context.getExternalFilesDir(type);
    }

    public static boolean isExternalStorageMountedReadWrite() {
        // Unlike isExternalStorageExist, a read-only mount gives false here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

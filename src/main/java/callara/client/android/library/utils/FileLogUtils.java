/*
 * Wraps one static JLog Logger that writes the listed log levels to size-limited files, and
 * exposes static wtf and e overloads that forward to it. init must run first because it builds the
 * logger every other method uses. A call made before init hits a null field; like any other
 * exception inside the logger, it is caught and printed rather than thrown.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jiongbull.jlog.Logger;
import com.jiongbull.jlog.storage.disk.DiskConfigs;
import com.jiongbull.jlog.storage.disk.DiskStorage;

import java.util.ArrayList;
import java.util.List;

public class FileLogUtils {

    public static final String TAG_ACTIVITYLIFE = "ACTIVITYLIFE--->";
    public static final String TAG_HTTP = "HTTP--->";
    public static final String TAG_OTHER = "OTHER--->";
    public static final String TAG_WEBVIEW = "WEBVIEW--->";

    /**
     * Set only by init; calling init again replaces it with a new logger.
     */
    private static Logger sJLog;

    private FileLogUtils() {}

    public static void init(Context context,
                            boolean openDebug,
                            String configTagPrefix) {
        // Lists seven level names for file output, including the WTF and ERROR levels that the
        // wrappers below use.
        List<String> levels = new ArrayList<>();

        levels.add("ERROR");
        levels.add("WTF");
        levels.add("VERBOSE");
        levels.add("DEBUG");
        levels.add("INFO");
        levels.add("JSON");
        levels.add("WARN");


        // Evaluates to 2,097,152 and is the capacity handed to DiskStorage.
        long maxSize = 2 * 1024 * 1024; // 2M
        DiskConfigs diskConfigs = DiskConfigs.Builder.newBuilder().setCapacity(maxSize).build();

        // Log files go in the yclog directory with the caller's prefix. openDebug is passed to
        // setDebug, while writing to file is always switched on.
        sJLog = Logger.Builder.newBuilder(context, "jlog")
                .setDebug(openDebug)
                .setWriteToFile(true)
                .setLogDir("yclog")
                .setLogPrefix(configTagPrefix)
                .setLogSegment(2)
                .setLogLevelsForFile(levels)
                .setZoneOffset(+8000 * 3600)  // zone offset +8:00
                .setTimeFormat("yyyy-MM-dd HH:mm:ss")
                .setPackagedLevel(1)
                .setStorage(new DiskStorage(diskConfigs))
                .build();
    }

    /**
     * Each wrapper catches Exception only, so an Error thrown inside the logger still reaches the
     * caller.
     */
    public static void wtf(String tag, Throwable t, String msg) {
        try {
            sJLog.wtf(tag, t, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(Throwable t, String msg) {
        try {
            sJLog.wtf(t, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(String tag, @NonNull String msg) {
        try {
            sJLog.wtf(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(@NonNull String msg) {
        try {
            sJLog.wtf(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(String tag, @NonNull Throwable t) {
        try {
            sJLog.wtf(tag, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void wtf(@NonNull Throwable t) {
        try {
            sJLog.wtf(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The e overloads match the wtf ones argument for argument and use the same catch-and-print
     * handling.
     */
    public static void e(String tag, Throwable t, String msg) {
        try {
            sJLog.e(tag, t, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(Throwable t, String msg) {
        try {
            sJLog.e(t, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, @NonNull String msg) {
        try {
            sJLog.e(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(@NonNull String msg) {
        try {
            sJLog.e(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, @NonNull Throwable t) {
        try {
            sJLog.e(tag, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(@NonNull Throwable t) {
        try {
            sJLog.e(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

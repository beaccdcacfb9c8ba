// Stand-in for jlog (com.jiongbull.jlog.Logger), not served by any registry.
// A small working logger: each line goes to logcat when debug is on, and, for the levels chosen for
// files, to <logDir>/<prefix>_<yyyy-MM-dd_HH>.log, one file per time segment of logSegment hours,
// through the disk storage.
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

import com.jiongbull.jlog.storage.disk.DiskStorage;
import com.jiongbull.jlog.util.LogUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Logger {

    private static final String LEVEL_ERROR = "ERROR";
    private static final String LEVEL_WTF = "WTF";

    private final String mTag;
    private final boolean mDebug;
    private final boolean mWriteToFile;
    private final String mLogDir;
    private final String mLogPrefix;
    private final int mLogSegment;
    private final List<String> mLevelsForFile;
    private final TimeZone mTimeZone;
    private final String mTimeFormat;
    private final int mPackagedLevel;
    private final DiskStorage mStorage;

    private Logger(Builder b) {
        mTag = b.mTag;
        mDebug = b.mDebug;
        mWriteToFile = b.mWriteToFile;
        mLogDir = b.mLogDir;
        mLogPrefix = b.mLogPrefix;
        mLogSegment = b.mLogSegment;
        mLevelsForFile = new ArrayList<String>(b.mLevelsForFile);
        mTimeZone = new SimpleTimeZone(b.mZoneOffset, "jlog");
        mTimeFormat = b.mTimeFormat;
        mPackagedLevel = b.mPackagedLevel;
        mStorage = b.mStorage;
    }

    /**
     * Only the wtf and e levels have methods in this stub, while jlog's Logger also has v, d, i, w
     * and json, so the other levels named in setLogLevelsForFile never reach a file here.
     */
    public void wtf(String tag, Throwable t, String msg) {
        log(LEVEL_WTF, tag, t, msg);
    }

    public void wtf(Throwable t, String msg) {
        log(LEVEL_WTF, null, t, msg);
    }

    public void wtf(String tag, String msg) {
        log(LEVEL_WTF, tag, null, msg);
    }

    public void wtf(String msg) {
        log(LEVEL_WTF, null, null, msg);
    }

    public void wtf(String tag, Throwable t) {
        log(LEVEL_WTF, tag, t, null);
    }

    public void wtf(Throwable t) {
        log(LEVEL_WTF, null, t, null);
    }

    public void e(String tag, Throwable t, String msg) {
        log(LEVEL_ERROR, tag, t, msg);
    }

    public void e(Throwable t, String msg) {
        log(LEVEL_ERROR, null, t, msg);
    }

    public void e(String tag, String msg) {
        log(LEVEL_ERROR, tag, null, msg);
    }

    public void e(String msg) {
        log(LEVEL_ERROR, null, null, msg);
    }

    public void e(String tag, Throwable t) {
        log(LEVEL_ERROR, tag, t, null);
    }

    public void e(Throwable t) {
        log(LEVEL_ERROR, null, t, null);
    }

    private void log(String level, String tag, Throwable t, String msg) {
        if (tag == null) {
            tag = callerTag();
        }
        StringBuilder body = new StringBuilder();
        if (msg != null) {
            body.append(msg);
        }
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(sw.toString().trim());
        }
        if (mDebug) {
            if (LEVEL_WTF.equals(level)) {
                Log.wtf(tag, body.toString());
            } else {
                Log.e(tag, body.toString());
            }
        }
        if (mWriteToFile && mStorage != null && mLevelsForFile.contains(level)) {
            Date now = new Date();
            SimpleDateFormat time = new SimpleDateFormat(mTimeFormat, Locale.US);
            time.setTimeZone(mTimeZone);
            String line = time.format(now) + " " + level + "/" + tag + ": " + body + "\n";
            mStorage.write(new File(LogUtils.genDirPath(mLogDir), fileName(now)), line);
        }
    }

    /**
     * One file per segment: e.g. with 2-hour segments, 13:40 goes to the file of hour 12.
     */
    private String fileName(Date now) {
        Calendar cal = Calendar.getInstance(mTimeZone, Locale.US);
        cal.setTime(now);
        int segment = mLogSegment > 0 ? mLogSegment : 24;
        int hour = cal.get(Calendar.HOUR_OF_DAY) / segment * segment;
        String day = String.format(Locale.US, "%04d-%02d-%02d_%02d", cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), hour);
        String prefix = mLogPrefix == null || mLogPrefix.length() == 0 ? "" : mLogPrefix + "_";
        return prefix + day + ".log";
    }

    /**
     * Simple class name of the caller, skipping this class and packagedLevel wrapper frames.
     */
    private String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        int i = 0;
        while (i < trace.length && Logger.class.getName().equals(trace[i].getClassName())) {
            i++;
        }
        i += mPackagedLevel;
        if (i >= trace.length) {
            return mTag;
        }
        String name = trace[i].getClassName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : name;
    }

    public static class Builder {
        private String mTag;
        private boolean mDebug;
        private boolean mWriteToFile;
        private String mLogDir = "jlog";
        private String mLogPrefix = "";
        private int mLogSegment = 24;
        private List<String> mLevelsForFile = new ArrayList<String>();
        private int mZoneOffset;
        private String mTimeFormat = "yyyy-MM-dd HH:mm:ss";
        private int mPackagedLevel;
        private DiskStorage mStorage;

        private Builder(Context context, String tag) {
            mTag = tag;
            LogUtils.setRoot(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }

        public static Builder newBuilder(Context context, String tag) {
            return new Builder(context, tag);
        }

        public Builder setDebug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public Builder setWriteToFile(boolean writeToFile) {
            mWriteToFile = writeToFile;
            return this;
        }

        /** Folder name, placed by LogUtils.genDirPath. */
        public Builder setLogDir(String logDir) {
            mLogDir = logDir;
            return this;
        }

        public Builder setLogPrefix(String logPrefix) {
            mLogPrefix = logPrefix;
            return this;
        }

        /** Hours covered by one file. */
        public Builder setLogSegment(int hours) {
            mLogSegment = hours;
            return this;
        }

        /** Level names written to files: ERROR, WTF, VERBOSE, DEBUG, INFO, JSON, WARN. */
        public Builder setLogLevelsForFile(List<String> levels) {
            mLevelsForFile = levels;
            return this;
        }

        /** Offset from UTC in milliseconds for times in lines and file names. */
        public Builder setZoneOffset(int zoneOffset) {
            mZoneOffset = zoneOffset;
            return this;
        }

        public Builder setTimeFormat(String timeFormat) {
            mTimeFormat = timeFormat;
            return this;
        }

        /** Wrapper frames between the app's call and the logger, skipped to find the caller. */
        public Builder setPackagedLevel(int packagedLevel) {
            mPackagedLevel = packagedLevel;
            return this;
        }

        public Builder setStorage(DiskStorage storage) {
            mStorage = storage;
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}

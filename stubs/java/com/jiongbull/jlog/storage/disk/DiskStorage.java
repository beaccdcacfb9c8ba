// Stand-in for jlog (com.jiongbull.jlog.storage.disk.DiskStorage), not served by any registry.
// Appends log text to a file and keeps the folder within the configured capacity by deleting the
// oldest files first.
package com.jiongbull.jlog.storage.disk;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;

public class DiskStorage {

    private static final String TAG = "DiskStorage";

    private final DiskConfigs mConfigs;

    public DiskStorage(DiskConfigs configs) {
        mConfigs = configs;
    }

    /**
     * Appends text to file, creating its folder when needed.
     */
    public synchronized void write(File file, String text) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + file, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
        if (dir != null) {
            trim(dir, file);
        }
    }

    /**
     * Deletes the oldest files until the folder fits the capacity; the file being written is kept.
     */
    private void trim(File dir, File current) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= mConfigs.getCapacity()) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : a.getName().compareTo(b.getName()));
            }
        });
        for (File f : files) {
            if (total <= mConfigs.getCapacity()) {
                break;
            }
            if (f.equals(current) || !f.isFile()) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }
}

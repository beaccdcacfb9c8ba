/*
 * Stores each key's value as a JSON EntryData file named after the key's MD5, in a directory that
 * init() must set first; every other call throws IllegalStateException until then. Writes go to a
 * temporary file renamed into place, then trim the directory by deleting the oldest-modified
 * files, and reads refresh a file's modified time so it counts as recently used. Every file
 * operation holds the SimpleDiskCache class lock, shared by the static synchronized methods and
 * both execute() methods.
 */
package callara.client.android.cache.http.file.diskcache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Comparator;

import callara.client.android.cache.http.file.diskcache.model.EntryData;
import callara.client.android.utils.code.MD5;

/**
 * Objects kept as JSON files (one per key, named by the key's MD5) in one directory. When the
 * files together pass the size limit, the least recently used ones are deleted. Expired entries
 * read as null. Calls build a request that does the work in execute().
 */
public final class SimpleDiskCache {

    private static final String SUFFIX = ".json";

    private static final Gson GSON = new Gson();

    private static File sDirectory;

    /**
     * Bytes; 0 or less turns trimming off.
     */
    private static long sMaxSize;

    private SimpleDiskCache() {
    }

    static synchronized void init(File directory, long maxSize) {
        // An existing directory is reused as is, files included.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("cannot create " + directory);
        }
        sDirectory = directory;
        sMaxSize = maxSize;
    }

    /** Keeps data under key, never expiring. */
    public static PutRequest put(String key, Object data) {
        return new PutRequest(key, data, 0);
    }

    public static GetRequest get(String key, Class<?> clazz) {
        // A Class is itself a Type, so both overloads build the same request.
        return new GetRequest(key, clazz);
    }

    public static GetRequest get(String key, Type type) {
        return new GetRequest(key, type);
    }

    public static synchronized void delete(String key) {
        File file = fileFor(key);
        // A missing file counts as deleted; only a failed delete of an existing file throws.
        if (file.exists() && !file.delete()) {
            throw new IllegalStateException("cannot delete " + file);
        }
    }

    public static synchronized void clear() {
        File[] files = directory().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only .json files are removed and failed deletes are ignored; leftover .tmp files
                // stay.
                if (file.getName().endsWith(SUFFIX)) {
                    file.delete();
                }
            }
        }
    }

    private static File directory() {
        if (sDirectory == null) {
            throw new IllegalStateException("SimpleDiskCache is not initialized");
        }
        return sDirectory;
    }

    private static File fileFor(String key) {
        // Hashing gives every key a valid file name of fixed length.
        return new File(directory(), MD5.md5(key) + SUFFIX);
    }

    /** Deletes the least recently used files until the total is within the limit. */
    private static void trimToSize() {
        if (sMaxSize <= 0) {
            return;
        }
        File[] files = directory().listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        // The total counts every file in the directory, leftover .tmp files included, not only
        // entries.
        for (File file : files) {
            total += file.length();
        }
        if (total <= sMaxSize) {
            return;
        }
        // Oldest lastModified first, so the least recently written or read files go first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() < b.lastModified() ? -1 : (a.lastModified() == b.lastModified() ? 0 : 1);
            }
        });
        // Example: limit 100 KB, files of 60, 50 and 30 KB oldest first: 140 KB total, deleting
        // the 60 KB file leaves 80 KB and stops. The file just written goes last, yet it too is
        // deleted if it alone exceeds the limit.
        for (File file : files) {
            if (total <= sMaxSize) {
                break;
            }
            long length = file.length();
            // A file that cannot be deleted keeps its bytes in the total and the loop moves on.
            if (file.delete()) {
                total -= length;
            }
        }
    }

    public static class PutRequest {
        private final String mKey;
        private final Object mData;
        private final long mExpiry;

        PutRequest(String key, Object data, long expiry) {
            mKey = key;
            mData = data;
            mExpiry = expiry;
        }

        public void execute() throws IOException {
            EntryData<Object> entry = new EntryData<>();
            entry.expiry = mExpiry;
            entry.data = mData;
            synchronized (SimpleDiskCache.class) {
                File file = fileFor(mKey);
                // Written beside the target and renamed in, so a reader never sees half-written
                // JSON.
                File tmp = new File(file.getPath() + ".tmp");
                Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
                try {
                    GSON.toJson(entry, writer);
                } finally {
                    writer.close();
                }
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    throw new IOException("cannot write " + file);
                }
                // Trims while still holding the lock, so no read or write sees the directory
                // mid-trim.
                trimToSize();
            }
        }
    }

    public static class GetRequest {
        private final String mKey;
        private final Type mType;

        GetRequest(String key, Type type) {
            mKey = key;
            mType = type;
        }

        /** The kept object, or null when there is none or it has expired. */
        @SuppressWarnings("unchecked")
        public <T> T execute() throws IOException {
            // Builds EntryData of mType so Gson fills data with the requested type; done outside
            // the lock since it touches no files.
            Type entryType = TypeToken.getParameterized(EntryData.class, mType).getType();
            synchronized (SimpleDiskCache.class) {
                File file = fileFor(mKey);
                if (!file.exists()) {
                    return null;
                }
                EntryData<T> entry;
                Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                try {
                    entry = GSON.fromJson(reader, entryType);
                } finally {
                    reader.close();
                }
                // An empty file reads as null and is deleted like an expired one; malformed JSON
                // makes Gson throw instead, leaving the file.
                if (entry == null || entry.hasExpired()) {
                    file.delete();
                    return null;
                }
                // a read counts as a use for the size limit
                file.setLastModified(System.currentTimeMillis());
                return entry.data;
            }
        }
    }
}

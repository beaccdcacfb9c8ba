/*
 * Stores each value as Gson JSON in a file named by the key's hash, and reads it back by decoding
 * that file into the requested class. Writes go through a temporary file and a rename. All file
 * work on one instance is serialized by its monitor. The Quietly variants wrap the throwing
 * methods and turn a CacheException into nothing or null.
 */
package callara.client.android.library.store.local.cache;

import com.google.gson.Gson;

import callara.client.android.library.exception.CacheException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cache of values as JSON files in one directory, one file per key (named by the key's hash).
 */
public class FileCache implements ICache {

    private final File mDir;
    private final Gson mGson = new Gson();

    public FileCache(File dir) {
        mDir = dir;
    }

    File getCacheFile(String urlValue) {
        return new File(mDir, hashKey(urlValue));
    }

    /**
     * Gives the lowercase hex MD5 of the UTF-8 key, 32 characters for any key, so every key maps
     * to a valid, fixed-length file name. If the digest fails, the decimal hashCode is used
     * instead.
     */
    public static String hashKey(String key) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255, so byte -1 prints as "ff" rather
                // than a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    @Override
    public synchronized void putCache(String urlValue, Object cacheValue) throws CacheException {
        // Nulls are rejected before the directory or any file is touched.
        if (urlValue == null || cacheValue == null) {
            throw new CacheException("null key or value");
        }
        // mkdirs is tried only when the directory is missing; if it cannot be created, every put
        // fails.
        if (!mDir.exists() && !mDir.mkdirs()) {
            throw new CacheException("cannot create " + mDir);
        }
        File file = getCacheFile(urlValue);
        // The temporary file sits in the same directory as its target, so readers never open a
        // half-written file under the cache name; removeAll clears leftovers too.
        File tmp = new File(mDir, file.getName() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(mGson.toJson(cacheValue).getBytes("UTF-8"));
            // Closed and nulled before the rename, so the bytes are flushed and the finally block
            // does not close the stream twice.
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                throw new CacheException("cannot write " + file);
            }
        } catch (IOException e) {
            throw new CacheException(e);
        } finally {
            closeQuietly(out);
        }
    }

    @Override
    public void putCacheQuietly(String urlValue, Object cacheValue) {
        try {
            putCache(urlValue, cacheValue);
        } catch (CacheException e) {
            // ignored
        }
    }

    @Override
    public synchronized <T> T getCache(String urlValue, Class<T> cacheClazz) throws CacheException {
        // A missing file is a miss and returns null; an unreadable file or JSON that does not
        // match throws a CacheException.
        File file = getCacheFile(urlValue);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The whole file is buffered first, because Gson decodes from the complete text.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return mGson.fromJson(new String(bytes.toByteArray(), "UTF-8"), cacheClazz);
        } catch (Exception e) {
            throw new CacheException(e);
        } finally {
            closeQuietly(in);
        }
    }

    @Override
    public <T> T getCacheQuietly(String urlValue, Class<T> cacheClazz) {
        try {
            return getCache(urlValue, cacheClazz);
        } catch (CacheException e) {
            return null;
        }
    }

    @Override
    public synchronized void deleteCache(String urlValue) throws CacheException {
        File file = getCacheFile(urlValue);
        // Deleting a key that has no file succeeds without error.
        if (file.exists() && !file.delete()) {
            throw new CacheException("cannot delete " + file);
        }
    }

    @Override
    public void deleteCacheQuietly(String urlValue) {
        try {
            deleteCache(urlValue);
        } catch (CacheException e) {
            // ignored
        }
    }

    /**
     * Deletes every file in the directory, including stray .tmp files, and reports nothing for
     * files that could not be deleted.
     */
    public synchronized void removeAll() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Nothing to free: no stream or handle is held between calls.
     */
    @Override
    public void release() {
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}

/*
 * Collects the size limit and the directory and hands them to SimpleDiskCache.init, which must run
 * before any cache call.
 */
package callara.client.android.cache.http.file.diskcache;

import java.io.File;

/**
 * Sets up SimpleDiskCache: configure(maxSize).setCacheDirectory(dir).initialize().
 */
public class SimpleDiskCacheBuilder {

    private final long mMaxSize;

    private File mCacheDirectory;

    private SimpleDiskCacheBuilder(long maxSize) {
        mMaxSize = maxSize;
    }

    /** maxSize: the most bytes the cache files may take together. */
    public static SimpleDiskCacheBuilder configure(long maxSize) {
        return new SimpleDiskCacheBuilder(maxSize);
    }

    public SimpleDiskCacheBuilder setCacheDirectory(File directory) {
        mCacheDirectory = directory;
        return this;
    }

    /**
     * Throws without a directory; init also throws if the directory cannot be created.
     */
    public void initialize() {
        if (mCacheDirectory == null) {
            throw new IllegalStateException("cache directory not set");
        }
        SimpleDiskCache.init(mCacheDirectory, mMaxSize);
    }
}

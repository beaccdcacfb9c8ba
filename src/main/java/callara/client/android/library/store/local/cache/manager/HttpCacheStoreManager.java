/*
 * Keeps decoded HTTP answers for one account in two levels. A read tries the memory cache first
 * and then the file cache, and a file hit is copied into memory so the next read skips the disk.
 * Saves and clears always touch both levels under the one name that makeCacheKey builds. The file
 * cache is built lazily from the account's HTTP cache directory, so no file work happens before
 * the first file read, save or clear.
 */
package callara.client.android.library.store.local.cache.manager;

import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.cache.FileCache;
import callara.client.android.library.store.local.cache.MemoryCache;

/**
 * The HTTP answer cache of one account: a memory cache in front of a file cache. An entry is
 * named by the answer's class, a key and the request parameters, so "UserInfo" for uid 5 and
 * for uid 6 are two entries, and two classes never read each other's entry.
 */
public class HttpCacheStoreManager {

    private static final int MEMORY_CACHE_ENTRIES = 64;

    private final Account mAccount;
    /**
     * The entry limit is handed to the MemoryCache constructor and is shared by every class and
     * key of this account.
     */
    private final MemoryCache mMemoryCache = new MemoryCache(MEMORY_CACHE_ENTRIES);
    /**
     * Stays null until getFileCacheManager first runs, so it must be read only through that
     * method.
     */
    private FileCache mFileCache;

    public HttpCacheStoreManager(Account account) {
        mAccount = account;
    }

    /**
     * The entry name: class name, key and each parameter, joined with "_".
     */
    public static String makeCacheKey(Class<?> clazz, String key, Object... params) {
        // Example: makeCacheKey(a.b.UserInfo.class, "info", 5) gives "a.b.UserInfo_info_5". The
        // fully qualified name keeps two classes with the same simple name apart.
        StringBuilder builder = new StringBuilder(clazz.getName()).append('_').append(key);
        // A varargs array passed explicitly as null adds nothing to the name. A null element
        // becomes "null" through String.valueOf.
        if (params != null) {
            for (Object param : params) {
                builder.append('_').append(String.valueOf(param));
            }
        }
        return builder.toString();
    }

    public MemoryCache getMemoryCacheManager() {
        return mMemoryCache;
    }

    /**
     * The method is synchronized so that two threads cannot each build a FileCache, with one of
     * them losing the instance.
     */
    public synchronized FileCache getFileCacheManager() {
        if (mFileCache == null) {
            mFileCache = new FileCache(mAccount.getFileStoreManager().getHttpCacheDir());
        }
        return mFileCache;
    }

    public <T> CacheResult<T> getMemoryCache(Class<T> clazz, String key, Object... params) {
        // A null from the memory cache is a miss and is returned as a null result, never as an
        // empty CacheResult.
        T value = mMemoryCache.getCacheQuietly(makeCacheKey(clazz, key, params), clazz);
        return value == null ? null : new CacheResult<T>(value);
    }

    /**
     * Reads the file cache and, on a hit, puts the value in the memory cache too.
     */
    public <T> CacheResult<T> getFileCache(Class<T> clazz, String key, Object... params) {
        String cacheKey = makeCacheKey(clazz, key, params);
        T value = getFileCacheManager().getCacheQuietly(cacheKey, clazz);
        if (value == null) {
            return null;
        }
        // The hit is copied into memory so that a later getCache is served without touching the
        // file cache.
        mMemoryCache.putCacheQuietly(cacheKey, value);
        return new CacheResult<T>(value);
    }

    /**
     * Memory first, then file.
     */
    public <T> CacheResult<T> getCache(Class<T> clazz, String key, Object... params) {
        CacheResult<T> result = getMemoryCache(clazz, key, params);
        if (result == null) {
            result = getFileCache(clazz, key, params);
        }
        return result;
    }

    public void saveCache(Object value, String key, Object... params) {
        if (value == null) {
            return;
        }
        // The name uses the value's runtime class, so a reader must pass exactly that class; a
        // subclass instance saved here is not found with the superclass.
        String cacheKey = makeCacheKey(value.getClass(), key, params);
        mMemoryCache.putCacheQuietly(cacheKey, value);
        getFileCacheManager().putCacheQuietly(cacheKey, value);
    }

    /**
     * The name is built from the given class, which must match the runtime class the value was
     * saved with.
     */
    public void clearCache(Class<?> clazz, String key, Object... params) {
        String cacheKey = makeCacheKey(clazz, key, params);
        mMemoryCache.deleteCacheQuietly(cacheKey);
        getFileCacheManager().deleteCacheQuietly(cacheKey);
    }
}

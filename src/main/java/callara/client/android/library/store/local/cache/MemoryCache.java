/*
 * Keeps values by key in an Android LruCache sized in entries, since its default sizeOf counts
 * each entry as 1; past maxEntries, the least recently used entry is evicted. Values are stored
 * exactly as given and are typed only when read.
 */
package callara.client.android.library.store.local.cache;

import android.util.LruCache;

import callara.client.android.library.exception.CacheException;

/**
 * In-memory cache of decoded values, least recently used dropped first.
 */
public class MemoryCache implements ICache {

    private final LruCache<String, Object> mCache;

    public MemoryCache(int maxEntries) {
        mCache = new LruCache<String, Object>(maxEntries);
    }

    @Override
    public void putCache(String urlValue, Object cacheValue) throws CacheException {
        if (urlValue == null || cacheValue == null) {
            throw new CacheException("null key or value");
        }
        mCache.put(urlValue, cacheValue);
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
    public <T> T getCache(String urlValue, Class<T> cacheClazz) throws CacheException {
        Object value = mCache.get(urlValue);
        if (value == null) {
            return null;
        }
        // A value of another class raises a CacheException instead of a ClassCastException, so
        // getCacheQuietly treats it as a miss.
        if (!cacheClazz.isInstance(value)) {
            throw new CacheException("cached " + value.getClass().getName() + " is not " + cacheClazz.getName());
        }
        return cacheClazz.cast(value);
    }

    @Override
    public <T> T getCacheQuietly(String urlValue, Class<T> cacheClazz) {
        try {
            return getCache(urlValue, cacheClazz);
        } catch (CacheException e) {
            return null;
        }
    }

    /**
     * Never throws a CacheException; removing an absent key does nothing.
     */
    @Override
    public void deleteCache(String urlValue) throws CacheException {
        mCache.remove(urlValue);
    }

    @Override
    public void deleteCacheQuietly(String urlValue) {
        mCache.remove(urlValue);
    }

    public void removeAll() {
        mCache.evictAll();
    }

    /**
     * Same as removeAll; the cache stays usable afterwards.
     */
    @Override
    public void release() {
        mCache.evictAll();
    }
}

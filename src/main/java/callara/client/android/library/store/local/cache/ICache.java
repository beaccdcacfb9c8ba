/*
 * Contract for a cache keyed by a URL string. Put, get and delete each come as a variant that
 * throws CacheException and a Quietly variant with no checked exception, plus release.
 */
package callara.client.android.library.store.local.cache;

import callara.client.android.library.exception.CacheException;

public interface ICache {

    public void putCache(String urlValue, Object cacheValue) throws CacheException;

    public void putCacheQuietly(String urlValue, Object cacheValue);

    public <T> T getCache(String urlValue, Class<T> cacheClazz) throws CacheException;

    public <T> T getCacheQuietly(String urlValue, Class<T> cacheClazz);

    public void deleteCache(String urlValue) throws CacheException;

    public void deleteCacheQuietly(String urlValue);

    public void release();
}

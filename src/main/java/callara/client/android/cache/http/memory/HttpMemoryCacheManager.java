/*
 * Holds loaded objects by key in one process-wide concurrent map with no size limit or expiry; the
 * single instance is created lazily by the holder class.
 */
package callara.client.android.cache.http.memory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Process-wide memory cache of loaded data, by key. Holds until removed or the process ends.
 */
public class HttpMemoryCacheManager {

    private final Map<String, Object> mCache = new ConcurrentHashMap<>();

    private HttpMemoryCacheManager() {
    }

    private static class SingletonHolder {
        /**
         * The JVM initializes the holder on the first getInstance(), making creation lazy and
         * thread-safe without locking.
         */
        private static final HttpMemoryCacheManager INSTANCE = new HttpMemoryCacheManager();
    }

    public static HttpMemoryCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** Null when nothing is kept under the key. */
    public Object get(String key) {
        return key == null ? null : mCache.get(key);
    }

    /** Keeps the data under the key; null data removes the key. */
    public void save(String key, Object data) {
        // ConcurrentHashMap rejects null keys and values, hence the null checks here.
        if (key == null) {
            return;
        }
        if (data == null) {
            mCache.remove(key);
        } else {
            mCache.put(key, data);
        }
    }

    public void remove(String key) {
        if (key != null) {
            mCache.remove(key);
        }
    }
}

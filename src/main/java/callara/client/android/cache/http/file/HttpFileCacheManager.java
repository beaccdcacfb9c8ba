/*
 * Instance wrapper over the static SimpleDiskCache, so every instance shares one disk cache. put
 * and both get overloads build an operation and call execute on it, while remove and removeAll
 * call the static methods directly.
 */
package callara.client.android.cache.http.file;

import callara.client.android.cache.http.file.diskcache.SimpleDiskCache;
import callara.client.android.cache.http.file.diskcache.SimpleDiskCacheBuilder;

import java.io.File;
import java.lang.reflect.Type;

public class HttpFileCacheManager {
    
    /**
     * Shared by all instances: once it is true, later constructors skip configuration and their
     * cacheDir and cacheSize are ignored.
     */
    public static boolean isInit = false;

    public HttpFileCacheManager(File cacheDir, long cacheSize) {
        if (!isInit) {
            try {
                SimpleDiskCacheBuilder.configure(cacheSize)
                        .setCacheDirectory(cacheDir).initialize();
                isInit = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void put(String key, Object data) throws Exception {
        SimpleDiskCache.put(key, data).execute();
    }
    
    public <T> T get(String key, Class<T> clazz) throws Exception {
        return SimpleDiskCache.get(key, clazz).execute();
    }
    
    public <T> T get(String key, Type type) throws Exception {
        return SimpleDiskCache.get(key, type).execute();
    }
    
    public void remove(String key) throws Exception {
        SimpleDiskCache.delete(key);
    }
    
    public void removeAll() throws Exception {
        SimpleDiskCache.clear();
    }
}

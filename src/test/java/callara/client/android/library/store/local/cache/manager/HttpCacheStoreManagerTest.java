/*
 * Checks that HttpCacheStoreManager.makeCacheKey gives equal keys for equal input, and different
 * keys when a parameter, the result class or a paging value changes.
 */
package callara.client.android.library.store.local.cache.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class HttpCacheStoreManagerTest {

    @Test
    public void cacheKeyTellsParametersAndClassesApart() {
        String user5 = HttpCacheStoreManager.makeCacheKey(String.class, "UserInfo", 5L);
        // The same class, name and parameters twice must give the same key, so a cached entry is
        // found again.
        assertEquals(user5, HttpCacheStoreManager.makeCacheKey(String.class, "UserInfo", 5L));
        assertNotEquals(user5, HttpCacheStoreManager.makeCacheKey(String.class, "UserInfo", 6L));
        // Only the class differs here: String and Integer results must not share an entry.
        assertNotEquals(user5, HttpCacheStoreManager.makeCacheKey(Integer.class, "UserInfo", 5L));
        // Paging parameters are part of the key: page 1 and page 2 never share an entry.
        assertNotEquals(HttpCacheStoreManager.makeCacheKey(String.class, "UserFanses", 5L, 0L, 1, 20),
                HttpCacheStoreManager.makeCacheKey(String.class, "UserFanses", 5L, 0L, 2, 20));
    }
}

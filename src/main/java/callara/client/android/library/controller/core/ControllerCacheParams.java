/*
 * Immutable holder of one request's cache flags, its cache key and the extra values that make that
 * key specific.
 */
package callara.client.android.library.controller.core;

/**
 * Cache settings of one data request: whether the cache is read first, whether the answer is
 * written, and the key with the request parameters that make it unique.
 */
public class ControllerCacheParams {

    public final boolean isReadCache;
    public final boolean isWriteCache;
    public final String key;
    public final Object[] params;

    public ControllerCacheParams(boolean isReadCache, boolean isWriteCache, String key, Object... params) {
        this.isReadCache = isReadCache;
        this.isWriteCache = isWriteCache;
        this.key = key;
        // A null varargs array, such as one from passing a bare null, becomes an empty array, so
        // readers can loop over params without a null check.
        this.params = params == null ? new Object[0] : params;
    }
}

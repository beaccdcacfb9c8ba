/*
 * An immutable wrapper; result is final, may be null, and is set once in the constructor.
 */
package callara.client.android.library.store.local.cache;

/**
 * A value read back from the cache.
 */
public class CacheResult<T> {

    public final T result;

    public CacheResult(T result) {
        this.result = result;
    }
}

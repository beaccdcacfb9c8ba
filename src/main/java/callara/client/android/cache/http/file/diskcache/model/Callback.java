/*
 * Single-method hook that receives one result of type T.
 */
package callara.client.android.cache.http.file.diskcache.model;

public interface Callback<T> {
    void onResult(T result);
}

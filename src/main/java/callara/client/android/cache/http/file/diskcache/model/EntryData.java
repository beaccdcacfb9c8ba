/*
 * Entry subclass that pairs the expiry time with a typed payload.
 */
package callara.client.android.cache.http.file.diskcache.model;

public final class EntryData<T> extends Entry {
    public T data;
}

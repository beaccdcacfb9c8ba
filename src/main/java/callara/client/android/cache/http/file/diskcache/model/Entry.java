/*
 * Expiry is in epoch milliseconds; zero or less never expires.
 */
package callara.client.android.cache.http.file.diskcache.model;

public class Entry {
    public long expiry;

    public boolean hasExpired() {
        return expiry > 0 && System.currentTimeMillis() >= expiry;
    }
}

/*
 * A checked exception, so callers must catch it or declare it. One constructor takes only a
 * message, the other wraps an underlying cause.
 */
package callara.client.android.library.exception;

/**
 * A cache entry could not be written, read or deleted.
 */
public class CacheException extends Exception {

    /**
     * Fixed serial version, so serialized instances stay readable while the class shape does not
     * change.
     */
    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }
}

/*
 * Carries the failing URL, an HTTP status and a Kind, and is built by one factory per kind of
 * failure. RestAdapter creates one for every failed call and passes it to the ErrorHandler.
 */
package callara.client.android.retrofit;

import callara.client.android.retrofit.converter.ConversionException;

import java.io.IOException;

/**
 * Why a call failed; handed to the ErrorHandler.
 */
public class RetrofitError extends RuntimeException {

    public enum Kind {
        /** An IOException while talking to the server, including a cancelled call. */
        NETWORK,
        /** The server answered with a status outside 2xx. */
        HTTP,
        /** The body could not be converted. */
        CONVERSION,
        /** Any other failure while building or sending the request. */
        UNEXPECTED
    }

    private final String url;
    /**
     * Only httpError sets a real status. The other factories pass 0, which is never a valid HTTP
     * code.
     */
    private final int status;
    private final Kind kind;

    public static RetrofitError networkError(String url, IOException exception) {
        // The message is the IOException's own and may be null. The IOException stays reachable
        // through getCause().
        return new RetrofitError(exception.getMessage(), url, 0, Kind.NETWORK, exception);
    }

    public static RetrofitError httpError(String url, int status, String reason) {
        // Has no cause. The message is built from the status line, so 500 with "Server Error"
        // gives "500 Server Error".
        return new RetrofitError(status + " " + reason, url, status, Kind.HTTP, null);
    }

    public static RetrofitError conversionError(String url, ConversionException exception) {
        return new RetrofitError(exception.getMessage(), url, 0, Kind.CONVERSION, exception);
    }

    public static RetrofitError unexpectedError(String url, Throwable exception) {
        return new RetrofitError(exception.getMessage(), url, 0, Kind.UNEXPECTED, exception);
    }

    /**
     * Package-private, so code outside this package builds these only through the factories.
     */
    RetrofitError(String message, String url, int status, Kind kind, Throwable exception) {
        super(message, exception);
        this.url = url;
        this.status = status;
        this.kind = kind;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The HTTP status for Kind.HTTP, otherwise 0.
     */
    public int getStatus() {
        return status;
    }

    public Kind getKind() {
        return kind;
    }
}

package callara.client.android.retrofit;

/**
 * Chooses what a failed call throws.
 */
public interface ErrorHandler {

    /**
     * @return the Throwable the proxy throws; a checked one not declared by the method arrives
     * wrapped in an UndeclaredThrowableException
     */
    Throwable handleError(RetrofitError cause);
}

/*
 * Hook through which RestAdapter lets callers add headers to every request before it is built.
 */
package callara.client.android.retrofit;

/**
 * Runs before each request is sent, to add headers.
 */
public interface RequestInterceptor {

    void intercept(RequestFacade request);

    interface RequestFacade {
        void addHeader(String name, String value);
    }
}

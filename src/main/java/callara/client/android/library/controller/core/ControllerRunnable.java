/*
 * Defines the work of a request as run, which returns its result, plus optional hooks. The hooks
 * default to doing nothing, so a subclass overrides only the ones it needs.
 */
package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * The work of one request, run off the main thread. Its result goes to Listener.onNext; the
 * type argument given by the anonymous subclass also names the class read back from the cache.
 * The hooks run on the worker thread, before the matching Listener callback is posted.
 */
public abstract class ControllerRunnable<T> {

    /**
     * Gets the controller so that the work can read its account and tag and check isCancel while
     * it runs.
     */
    public abstract T run(Controller controller);

    /** Before run, e.g. to post an optimistic change. */
    public void onPreRun(Controller controller) {
    }

    /** After a successful run, before the result is delivered (and cached). */
    public void onPostRun(Controller controller, T result) {
    }

    /** Before a failure is delivered, e.g. to roll back an optimistic change. */
    public void onPreError(Controller controller, ClientException exception) {
    }

    /** Before a cached value is delivered. */
    public void onPreCacheComplete(Controller controller, T cache) {
    }
}

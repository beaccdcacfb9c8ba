/*
 * Base class of request callbacks in which every method is an empty default. T is the result type
 * passed to onCacheComplete and onNext.
 */
package callara.client.android.library.controller.core;

import callara.client.android.exception.ClientException;

/**
 * Callbacks of one controller request. BaseControllers delivers every callback on the main
 * thread; a subclass overrides only the ones it needs.
 */
public abstract class Listener<T> {

    public void onStart(Controller controller) {
    }

    public void onCacheComplete(Controller controller, T result) {
    }

    public void onCacheFail(Controller controller) {
    }

    public void onNext(Controller controller, T result) {
    }

    public void onComplete(Controller controller) {
    }

    public void onError(Controller controller, ClientException error) {
    }
}

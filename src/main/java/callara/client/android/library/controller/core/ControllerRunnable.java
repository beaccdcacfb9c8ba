package callara.client.android.library.controller.core;

/**
 * The work of one request, run off the main thread. Its result goes to Listener.onNext; the
 * type argument given by the anonymous subclass also names the class read back from the cache.
 */
public abstract class ControllerRunnable<T> {

    public abstract T run(Controller controller);
}

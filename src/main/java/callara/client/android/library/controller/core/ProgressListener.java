/*
 * Receives progress updates for the request of one controller.
 */
package callara.client.android.library.controller.core;

/**
 * Progress of a controller request, from 0 to 1, delivered on the main thread.
 */
public abstract class ProgressListener {

    public abstract void onProgress(Controller controller, float progress);
}

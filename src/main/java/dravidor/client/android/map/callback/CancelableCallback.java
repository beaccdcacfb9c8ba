/*
 * Passed to IMapAdapter camera animations to report how each one ends.
 */
package dravidor.client.android.map.callback;

public interface CancelableCallback {
    void onFinish();

    void onCancel();
}

/*
 * Receives backend-neutral ICameraPosition values, with one method during movement and one when it
 * ends.
 */
package dravidor.client.android.map.callback;

import dravidor.client.android.map.cameraposition.ICameraPosition;

public interface OnCameraChangeListener {
    void onCameraChange(ICameraPosition cameraPosition);

    void onCameraChangeFinish(ICameraPosition cameraPosition);
}

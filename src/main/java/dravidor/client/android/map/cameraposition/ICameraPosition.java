/*
 * Backend-neutral camera state, where L ties getLatLng to the backend's coordinate wrapper.
 */
package dravidor.client.android.map.cameraposition;

import dravidor.client.android.map.latlng.ILatLng;

public interface ICameraPosition<L extends ILatLng> {
    float getZoom();
    L getLatLng();
    double getLat();
    double getLng();
}

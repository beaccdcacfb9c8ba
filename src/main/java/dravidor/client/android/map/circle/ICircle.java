/*
 * Shape handle returned by IMapAdapter.addCircle, where L fixes which coordinate wrapper setCenter
 * accepts.
 */
package dravidor.client.android.map.circle;

import dravidor.client.android.map.latlng.ILatLng;

public interface ICircle<L extends ILatLng> {

    void remove();

    void setRadius(double radius);

    void setFillColor(int fillColor);

    void setCenter(L center);
}

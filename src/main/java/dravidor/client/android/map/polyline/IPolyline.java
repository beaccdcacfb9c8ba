/*
 * Polyline for either backend whose points are read and replaced as whole lists.
 */
package dravidor.client.android.map.polyline;

import java.util.List;

import dravidor.client.android.map.latlng.ILatLng;

public interface IPolyline<L extends ILatLng> {
    void remove();
    void setPoints(List<L> points);
    List<L> getPoints();
}

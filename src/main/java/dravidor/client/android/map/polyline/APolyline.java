/*
 * Wraps an AMap Polyline behind IPolyline, converting between ALatLng wrappers and AMap LatLng
 * lists in both directions.
 */
package dravidor.client.android.map.polyline;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.latlng.ALatLng;

public class APolyline implements IPolyline<ALatLng> {
    public Polyline polyline;

    public APolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public void setPoints(List<ALatLng> points) {
        // Points are copied in their input order. An empty list clears the line's points, and a
        // null list throws NullPointerException in the loop.
        List<LatLng> latLngList = new ArrayList<>();
        for (ALatLng point : points) {
            latLngList.add(point.getLatLng());
        }
        polyline.setPoints(latLngList);
    }

    @Override
    public List<ALatLng> getPoints() {
        // Every call builds new ALatLng wrappers, so the returned list shares no objects with
        // earlier calls.
        List<LatLng> latLngs = polyline.getPoints();
        List<ALatLng> points = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            points.add(new ALatLng(latLng));
        }
        return points;
    }
}

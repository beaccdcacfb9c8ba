/*
 * Wraps a Google Maps Polyline behind IPolyline, translating GLatLng wrappers to and from Google
 * LatLng lists.
 */
package dravidor.client.android.map.polyline;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.latlng.GLatLng;

public class GPolyline implements IPolyline<GLatLng> {
    public Polyline polyline;

    public GPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public void remove() {
        polyline.remove();
    }

    @Override
    public void setPoints(List<GLatLng> points) {
        // The order of the points is kept. An empty input list clears the line, and a null list
        // throws NullPointerException when the loop starts.
        List<LatLng> latLngList = new ArrayList<>();
        for (GLatLng point : points) {
            latLngList.add(point.getLatLng());
        }
        polyline.setPoints(latLngList);
    }

    @Override
    public List<GLatLng> getPoints() {
        // Each read wraps every point in a new GLatLng, so the returned list is freshly built on
        // every call.
        List<LatLng> latLngs = polyline.getPoints();
        List<GLatLng> points = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            points.add(new GLatLng(latLng));
        }
        return points;
    }
}

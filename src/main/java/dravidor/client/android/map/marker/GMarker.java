/*
 * Adapts a Google Maps Marker to IMarker, forwarding calls and unwrapping GBitmapDescriptor and
 * GLatLng into the Google types.
 */
package dravidor.client.android.map.marker;

import com.google.android.gms.maps.model.Marker;

import dravidor.client.android.map.descriptor.GBitmapDescriptor;
import dravidor.client.android.map.latlng.GLatLng;

public class GMarker implements IMarker<GBitmapDescriptor, GLatLng> {
    private Marker marker;

    public GMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public String getId() {
        return marker.getId();
    }

    @Override
    public void remove() {
        marker.remove();
    }

    /**
     * This does nothing here, so only remove() takes the marker off the map for this backend.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void setIcon(GBitmapDescriptor bitmapDescriptor) {
        marker.setIcon(bitmapDescriptor.getBitmapDescriptor());
    }

    @Override
    public void setPosition(GLatLng latlng) {
        marker.setPosition(latlng.getLatLng());
    }

    /**
     * The attached object is stored as the Google marker's tag, so getObject returns whatever
     * setObject last put there, or null if nothing was set.
     */
    @Override
    public Object getObject() {
        return marker.getTag();
    }

    @Override
    public void setObject(Object obj) {
        marker.setTag(obj);
    }
}

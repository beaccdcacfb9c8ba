/*
 * Adapts an AMap Marker to IMarker by forwarding each call to the wrapped marker.
 * ABitmapDescriptor and ALatLng are unwrapped into AMap types through their getters before they
 * are passed on.
 */
package dravidor.client.android.map.marker;

import com.amap.api.maps.model.Marker;

import dravidor.client.android.map.descriptor.ABitmapDescriptor;
import dravidor.client.android.map.latlng.ALatLng;

public class AMarker implements IMarker<ABitmapDescriptor, ALatLng> {
    /**
     * The wrapped marker is never checked, so constructing with null makes every method throw
     * NullPointerException.
     */
    private Marker marker;

    public AMarker(Marker marker) {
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

    @Override
    public void destroy() {
        marker.destroy();
    }

    @Override
    public void setIcon(ABitmapDescriptor bitmapDescriptor) {
        marker.setIcon(bitmapDescriptor.getBitmapDescriptor());
    }

    @Override
    public void setPosition(ALatLng latlng) {
        marker.setPosition(latlng.getLatLng());
    }

    @Override
    public Object getObject() {
        return marker.getObject();
    }

    @Override
    public void setObject(Object obj) {
        marker.setObject(obj);
    }
}

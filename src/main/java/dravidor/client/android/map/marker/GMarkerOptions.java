/*
 * Fluent builder that collects Google Maps MarkerOptions behind IMarkerOptions. Callers chain
 * anchor, icon and position, then read the built object with getMarkerOptions to add the marker.
 */
package dravidor.client.android.map.marker;

import com.google.android.gms.maps.model.MarkerOptions;

import dravidor.client.android.map.descriptor.GBitmapDescriptor;
import dravidor.client.android.map.latlng.GLatLng;

public class GMarkerOptions implements IMarkerOptions<GBitmapDescriptor, GLatLng> {
    private MarkerOptions markerOptions;

    public GMarkerOptions() {
        markerOptions = new MarkerOptions();
    }

    @Override
    public IMarkerOptions anchor(float anchorU, float anchorV) {
        // The field is reassigned from the returned options, so it stays correct whichever object
        // the library returns. Returning this keeps later chained calls on the wrapper.
        markerOptions = markerOptions.anchor(anchorU, anchorV);
        return this;
    }

    @Override
    public IMarkerOptions icon(GBitmapDescriptor bitmapDescriptor) {
        markerOptions = markerOptions.icon(bitmapDescriptor.getBitmapDescriptor());
        return this;
    }

    @Override
    public IMarkerOptions position(GLatLng latlng) {
        markerOptions = markerOptions.position(latlng.getLatLng());
        return this;
    }

    /**
     * Only the concrete class exposes this getter, not the interface.
     */
    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }
}

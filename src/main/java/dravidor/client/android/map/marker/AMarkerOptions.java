/*
 * Fluent builder that collects AMap MarkerOptions behind IMarkerOptions. Callers chain anchor,
 * icon and position, then read the result with getMarkerOptions to hand it to the map.
 */
package dravidor.client.android.map.marker;

import com.amap.api.maps.model.MarkerOptions;

import dravidor.client.android.map.descriptor.ABitmapDescriptor;
import dravidor.client.android.map.latlng.ALatLng;

public class AMarkerOptions implements IMarkerOptions<ABitmapDescriptor, ALatLng> {
    private MarkerOptions markerOptions;

    public AMarkerOptions() {
        markerOptions = new MarkerOptions();
    }

    @Override
    public IMarkerOptions anchor(float anchorU, float anchorV) {
        // The field is reassigned from the returned options, so it stays current whether the
        // library mutates in place or returns a new object. Returning this keeps the chain on the
        // wrapper.
        markerOptions = markerOptions.anchor(anchorU, anchorV);
        return this;
    }

    @Override
    public IMarkerOptions icon(ABitmapDescriptor bitmapDescriptor) {
        markerOptions = markerOptions.icon(bitmapDescriptor.getBitmapDescriptor());
        return this;
    }

    @Override
    public IMarkerOptions position(ALatLng latlng) {
        markerOptions = markerOptions.position(latlng.getLatLng());
        return this;
    }

    /**
     * This getter is not part of IMarkerOptions, so the concrete type is needed to read the built
     * options.
     */
    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }
}

/*
 * Converts a GLatLng to a screen Point by delegating to the wrapped Google Maps Projection.
 */
package dravidor.client.android.map.projection;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import dravidor.client.android.map.latlng.GLatLng;

public class GProjection implements IProjection<GLatLng> {
    /**
     * This field is public and not final, so callers can reach or swap the wrapped projection
     * directly.
     */
    public Projection projection;

    public GProjection(Projection projection) {
        this.projection = projection;
    }

    @Override
    public Point toScreenLocation(GLatLng latlng) {
        return projection.toScreenLocation(latlng.getLatLng());
    }
}

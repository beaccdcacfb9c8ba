/*
 * Converts an ALatLng to a screen Point by delegating to the wrapped AMap Projection.
 */
package dravidor.client.android.map.projection;

import android.graphics.Point;

import com.amap.api.maps.Projection;

import dravidor.client.android.map.latlng.ALatLng;

public class AProjection implements IProjection<ALatLng> {
    /**
     * This field is public and not final, so callers can read or replace the underlying projection
     * directly.
     */
    public Projection projection;

    public AProjection(Projection projection) {
        this.projection = projection;
    }

    @Override
    public Point toScreenLocation(ALatLng latlng) {
        return projection.toScreenLocation(latlng.getLatLng());
    }
}

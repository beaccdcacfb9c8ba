/*
 * Adapts an AMap Circle to ICircle in terms of ALatLng. Each call forwards straight to the wrapped
 * circle, which stays reachable through the public field.
 */
package dravidor.client.android.map.circle;

import com.amap.api.maps.model.Circle;

import dravidor.client.android.map.latlng.ALatLng;

/**
 * Wraps an AMap Circle. All changes go straight to the live circle on the map.
 */
public class ACircle implements ICircle<ALatLng> {
    /**
     * Public and mutable, so callers can reach the AMap object or swap it; every method uses
     * whatever it holds at call time.
     */
    public Circle circle;

    public ACircle(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void remove() {
        this.circle.remove();
    }

    @Override
    public void setRadius(double radius) {
        this.circle.setRadius(radius);
    }

    @Override
    public void setFillColor(int color) {
        this.circle.setFillColor(color);
    }

    @Override
    public void setCenter(ALatLng latlng) {
        // Unwraps to AMap's own LatLng, so the center must come from an ALatLng.
        this.circle.setCenter(latlng.getLatLng());
    }
}

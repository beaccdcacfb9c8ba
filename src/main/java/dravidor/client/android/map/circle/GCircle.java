/*
 * Wraps a Google Maps Circle and forwards each ICircle call to it unchanged.
 */
package dravidor.client.android.map.circle;

import com.google.android.gms.maps.model.Circle;

import dravidor.client.android.map.latlng.GLatLng;

public class GCircle implements ICircle<GLatLng> {

    /**
     * Public, so callers can also reach the Circle directly, bypassing the wrapper.
     */
    public Circle circle;

    public GCircle(Circle circle) {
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
    public void setCenter(GLatLng latlng) {

        // Unwraps the GLatLng to the backend coordinate; a null latlng throws NullPointerException
        // before the circle changes.
        this.circle.setCenter(latlng.getLatLng());

    }
}

/*
 * Adapts a Google Maps CameraPosition to ICameraPosition by reading its zoom and target fields on
 * each call, so values always reflect the wrapped object.
 */
package dravidor.client.android.map.cameraposition;

import com.google.android.gms.maps.model.CameraPosition;

import dravidor.client.android.map.latlng.GLatLng;

public class GCameraPosition implements ICameraPosition<GLatLng> {
    private CameraPosition cameraPosition;

    public GCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    @Override
    public float getZoom() {
        return this.cameraPosition.zoom;
    }

    @Override
    public GLatLng getLatLng() {
        // Allocates a new GLatLng wrapper on every call, so two calls give distinct objects.
        return new GLatLng(this.cameraPosition.target);
    }

    @Override
    public double getLat() {
        // Reads the target directly, which avoids allocating a wrapper when only one coordinate is
        // needed.
        return this.cameraPosition.target.latitude;
    }

    @Override
    public double getLng() {
        return this.cameraPosition.target.longitude;
    }
}

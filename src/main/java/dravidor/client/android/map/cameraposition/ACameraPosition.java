/*
 * Adapts an AMap CameraPosition to ICameraPosition by reading its zoom and target fields on each
 * call, so values always reflect the wrapped object.
 */
package dravidor.client.android.map.cameraposition;

import com.amap.api.maps.model.CameraPosition;

import dravidor.client.android.map.latlng.ALatLng;

public class ACameraPosition implements ICameraPosition<ALatLng> {
    private CameraPosition cameraPosition;

    public ACameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    @Override
    public float getZoom() {
        return this.cameraPosition.zoom;
    }

    @Override
    public ALatLng getLatLng() {
        // Allocates a new ALatLng wrapper on every call, so two calls give distinct objects.
        return new ALatLng(this.cameraPosition.target);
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

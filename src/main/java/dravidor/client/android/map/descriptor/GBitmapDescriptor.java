/*
 * Wraps a Google Maps BitmapDescriptor; getBitmapDescriptor hands back the backend object for
 * Google calls.
 */
package dravidor.client.android.map.descriptor;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class GBitmapDescriptor implements IBitmapDescriptor<BitmapDescriptor> {

    private BitmapDescriptor bitmapDescriptor;

    public GBitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        return this.bitmapDescriptor;
    }

    /**
     * Empty body, so calling recycle through IBitmapDescriptor has no effect for this backend.
     */
    @Override
    public void recycle() {

    }
}

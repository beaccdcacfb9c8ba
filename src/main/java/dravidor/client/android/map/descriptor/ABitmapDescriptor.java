/*
 * Wraps an AMap BitmapDescriptor; getBitmapDescriptor hands back the backend object for AMap
 * calls, and recycle forwards to it.
 */
package dravidor.client.android.map.descriptor;

import com.amap.api.maps.model.BitmapDescriptor;

public class ABitmapDescriptor implements IBitmapDescriptor<BitmapDescriptor> {

    private BitmapDescriptor bitmapDescriptor;

    public ABitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        return this.bitmapDescriptor;
    }

    @Override
    public void recycle() {

        // The wrapper keeps its reference after forwarding recycle to the AMap descriptor.
        this.bitmapDescriptor.recycle();

    }
}

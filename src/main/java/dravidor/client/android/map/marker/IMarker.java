/*
 * Marker handle that works the same for either map backend. T and L bind each implementation to
 * its own descriptor and coordinate wrappers.
 */
package dravidor.client.android.map.marker;

import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;

public interface IMarker<T extends IBitmapDescriptor, L extends ILatLng> {
    String getId();
    void remove();
    void destroy();
    void setIcon(T bitmapDescriptor);
    void setPosition(L latlng);
    Object getObject();
    void setObject(Object obj);
}

/*
 * Icon handle made by IMapAdapter.fromResource, fromBitmap or fromView, where T is the backend
 * descriptor type.
 */
package dravidor.client.android.map.descriptor;

public interface IBitmapDescriptor<T> {

    T getBitmapDescriptor();

    void recycle();

}

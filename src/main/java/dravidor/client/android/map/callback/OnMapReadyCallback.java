/*
 * GoogleMapViewAdapter calls this with its GoogleMapAdapter, including from the getMapAsync
 * callback.
 */
package dravidor.client.android.map.callback;

import dravidor.client.android.map.IMapAdapter;

public interface OnMapReadyCallback {

    void ready(IMapAdapter mapAdapter);

}

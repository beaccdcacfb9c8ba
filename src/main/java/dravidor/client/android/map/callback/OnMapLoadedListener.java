/*
 * No-argument callback registered through IMapAdapter.setOnMapLoadedListener.
 */
package dravidor.client.android.map.callback;

public interface OnMapLoadedListener {

    void onMapLoaded();

}

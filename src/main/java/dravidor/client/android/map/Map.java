/*
 * Thin facade the host screen holds. Each method passes straight to the IMapViewAdapter given at
 * construction, such as one from MapUtils.getMapAdapter, so switching backends needs no change
 * here.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import dravidor.client.android.map.callback.OnMapReadyCallback;

public class Map {

    /**
     * Fixed at construction and never checked, so a null adapter makes every method throw
     * NullPointerException.
     */
    private final IMapViewAdapter mapViewAdapter;

    public Map(IMapViewAdapter mapViewAdapter) {
        this.mapViewAdapter = mapViewAdapter;
    }

    public final View getMapView() {
        return mapViewAdapter.getMapView();
    }

    public final void getMapAdapter(OnMapReadyCallback onMapReadyCallback) {
        this.mapViewAdapter.getMapAdapter(onMapReadyCallback);
    }


    /**
     * The host must call these lifecycle methods from its own matching callbacks, because the
     * wrapped map view relies on them.
     */
    public final void onCreate(Bundle savedInstanceState) {
        this.mapViewAdapter.onCreate(savedInstanceState);
    }

    public final void onResume() {
        this.mapViewAdapter.onResume();
    }

    public final void onPause() {
        this.mapViewAdapter.onPause();
    }

    public final void onDestroy() {
        this.mapViewAdapter.onDestroy();
    }

    public final void onLowMemory() {
        this.mapViewAdapter.onLowMemory();
    }

    public final void onSaveInstanceState(Bundle savedInstanceState) {
        this.mapViewAdapter.onSaveInstanceState(savedInstanceState);
    }

}

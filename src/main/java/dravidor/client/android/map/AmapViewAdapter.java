/*
 * Holds an AMap MapView, forwards host lifecycle events to it, and hands out one AmapAdapter that
 * is built lazily from the view's map.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import dravidor.client.android.map.callback.OnMapReadyCallback;

public final class AmapViewAdapter implements IMapViewAdapter<AMap> {

    private MapView mapView;
    private AmapAdapter amapAdapter;

    public AmapViewAdapter(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final View getMapView() {
        return mapView;
    }

    /**
     * The adapter is created on the first call that finds a map and is reused afterwards. If
     * getMap() returns null, no adapter is made and the callback is not invoked, so a later call
     * can try again.
     */
    @Override
    public void getMapAdapter(OnMapReadyCallback onMapReadyCallback) {
        if (onMapReadyCallback != null) {
            if (amapAdapter != null) {
                onMapReadyCallback.ready(amapAdapter);
            } else {
                AMap amap = mapView.getMap();
                if (amap != null) {
                    amapAdapter = new AmapAdapter(amap);
                    onMapReadyCallback.ready(amapAdapter);
                }
            }

        }
    }

    /**
     * The host must forward its own lifecycle calls here in order, onCreate first, for the MapView
     * to work.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        mapView.onResume();
    }

    @Override
    public final void onPause() {
        mapView.onPause();
    }

    @Override
    public final void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }
}

/*
 * Puts a Google Maps MapView behind IMapViewAdapter. Host lifecycle calls are forwarded to the
 * MapView. getMapAdapter obtains the GoogleMap through getMapAsync and wraps it in a
 * GoogleMapAdapter, which is kept for later requests.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import dravidor.client.android.map.callback.OnMapReadyCallback;

public final class GoogleMapViewAdapter implements IMapViewAdapter<GoogleMap> {

    private MapView mapView;

    /**
     * Null until the first getMapAsync callback fires, and set only inside onMapReady.
     */
    private GoogleMapAdapter googleMapAdapter;

    public GoogleMapViewAdapter(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final View getMapView() {
        return this.mapView;
    }

    @Override
    public void getMapAdapter(final OnMapReadyCallback callback) {
        // A null callback is ignored entirely, and getMapAsync is not requested.
        if (callback!=null){
            // When an adapter already exists it is handed over first, but getMapAsync still runs
            // and replaces the field with a fresh GoogleMapAdapter.
            if (googleMapAdapter != null){
                callback.ready(googleMapAdapter);
            }
            this.mapView.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    callback.ready(googleMapAdapter = new GoogleMapAdapter(googleMap));
                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The Google Maps library needs the MapView to receive each of these lifecycle calls from
        // its host.
        this.mapView.onCreate(savedInstanceState);

    }

    @Override
    public final void onResume() {

        this.mapView.onResume();

    }

    @Override
    public final void onPause() {

        this.mapView.onPause();

    }

    @Override
    public final void onDestroy() {

        this.mapView.onDestroy();

    }

    @Override
    public final void onLowMemory() {

        this.mapView.onLowMemory();

    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        this.mapView.onSaveInstanceState(savedInstanceState);

    }
}

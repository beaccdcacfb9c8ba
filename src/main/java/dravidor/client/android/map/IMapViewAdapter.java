/*
 * Wraps a backend map view: exposes it as a plain View, delivers its IMapAdapter through a
 * callback, and takes the host's lifecycle calls.
 */
package dravidor.client.android.map;

import android.os.Bundle;
import android.view.View;

import dravidor.client.android.map.callback.OnMapReadyCallback;

public interface IMapViewAdapter<T> {

    View getMapView();

    /**
     * The result arrives through the callback because the backend may supply its map
     * asynchronously.
     */
    void getMapAdapter(OnMapReadyCallback callback);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();

    void onSaveInstanceState(Bundle savedInstanceState);
}

/*
 * Registered through IMapAdapter.setOnMarkerClickListener; the marker arrives as an IMarker
 * wrapper, not a backend type.
 */
package dravidor.client.android.map.callback;

import dravidor.client.android.map.marker.IMarker;

/**
 * 地图 Marker 点击事件回调接口
 */
public interface OnMarkerClickListener {

    boolean onMarkerClick(IMarker marker);

}

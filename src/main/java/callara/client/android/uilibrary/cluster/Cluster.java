/*
 * Holds the walks grouped under one map marker, together with that marker and any avatar download
 * in flight for it. ClusterOverlay creates a Cluster at the first item's screen point and
 * location, adds items, then attaches a marker and a Controller; release undoes both.
 */
package callara.client.android.uilibrary.cluster;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.controller.core.Controller;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

/**
 * A group of items drawn as one marker at the screen point of its first item.
 */
class Cluster {
    /**
     * Fixed at creation; later items join by their distance to this point, so the centre never
     * moves toward them.
     */
    private final Point mCenterPoint;
    private final ILatLng mCenterLatLng;
    private final List<ClusterItem> mClusterItems = new ArrayList<>();
    private IMarker mMarker;
    private Controller mController;

    Cluster(Point centerPoint, ILatLng centerLatLng) {
        mCenterPoint = centerPoint;
        mCenterLatLng = centerLatLng;
    }

    void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    int getClusterCount() {
        return mClusterItems.size();
    }

    /**
     * Returns the live list, so a caller that changes it changes the cluster's count too.
     */
    List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }

    Point getCenterPoint() {
        return mCenterPoint;
    }

    ILatLng getCenterLatLng() {
        return mCenterLatLng;
    }

    IMarker getMarker() {
        return mMarker;
    }

    void setMarker(IMarker marker) {
        mMarker = marker;
    }

    void setController(Controller controller) {
        mController = controller;
    }

    /**
     * Cancels a pending icon download, so its late result cannot reach this cluster.
     */
    void releaseController() {
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    /**
     * Cancels the download before removing the marker, because a late answer would go through
     * showMarker, find no marker and add a fresh one to the map.
     */
    void release() {
        releaseController();
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
    }
}

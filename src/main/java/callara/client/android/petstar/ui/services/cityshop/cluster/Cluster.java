/*
 * Holds one cluster of shop markers on the map: its centre as a screen point and as a map
 * position, the ClusterItems gathered into it, its marker, and the running icon download. All are
 * kept as given. release cancels the download and forgets the marker, so the cluster can be
 * dropped.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

import android.graphics.Point;

import callara.client.android.library.controller.core.Controller;

import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of nearby shops shown as one marker. The centre is where its first shop lies, on the
 * screen and on the map; the marker and the icon download belong to the cluster.
 */
public class Cluster {

    private final Point mCenterPoint;
    private final ILatLng mCenterLatLng;
    private final List<ClusterItem> mClusterItems = new ArrayList<>();
    private IMarker mMarker;
    private Controller mController;

    public Cluster(Point centerPoint, ILatLng centerLatLng) {
        mCenterPoint = centerPoint;
        mCenterLatLng = centerLatLng;
    }

    public void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    /**
     * The count of items added so far; a new cluster starts at 0.
     */
    public int getClusterCount() {
        return mClusterItems.size();
    }

    public List<ClusterItem> getClusterItems() {
        // Returns the live list, so changes through it change getClusterCount.
        return mClusterItems;
    }

    public Point getCenterPoint() {
        return mCenterPoint;
    }

    public ILatLng getCenterLatLng() {
        return mCenterLatLng;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /**
     * The running icon download; a later one replaces it.
     */
    public void setController(Controller controller) {
        // A controller set here replaces the previous one without cancelling it.
        mController = controller;
    }

    /**
     * Cancels the icon download so its result no longer reaches this cluster.
     */
    public void releaseController() {
        if (mController != null) {
            mController.cancelController();
            // Clearing the reference makes a second call do nothing.
            mController = null;
        }
    }

    /**
     * Drops the download and the marker (the map itself is cleared by the overlay).
     */
    public void release() {
        releaseController();
        mMarker = null;
    }
}

/*
 * Callback through which ClusterOverlay reports a tap on one of its markers, passing the cluster's
 * own item list.
 */
package callara.client.android.uilibrary.cluster;

import java.util.List;

import dravidor.client.android.map.marker.IMarker;

/**
 * Receives the tapped cluster marker and every walk grouped under it.
 */
public interface ClusterClickListener {
    void onClick(IMarker marker, List<ClusterItem> clusterItems);
}

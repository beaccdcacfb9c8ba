/*
 * Callback receiving a clicked marker and the items grouped under it.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

import java.util.List;

import dravidor.client.android.map.marker.IMarker;

public interface ClusterClickListener {
    void onClick(IMarker marker, List<ClusterItem> clusterItems);
}

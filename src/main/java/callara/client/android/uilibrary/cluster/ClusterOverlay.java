/*
 * Clusters walk markers on a map in screen space. Items are collected with addClusterItem, then
 * assignClusters projects each one to a pixel point, groups them greedily and draws one marker per
 * group; single-walk groups first download the walker's avatar. A tap on a marker reports the
 * group's items to the ClusterClickListener, redraws that marker large and shrinks the one tapped
 * before. Grouping depends on the projection at the moment assignClusters runs, so calling it
 * again after the camera moves rebuilds every cluster.
 */
package callara.client.android.uilibrary.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.RoundCornerImageView;
import callara.client.android.utils.ScreenUtils;
import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.projection.IProjection;

/**
 * Groups walks that lie within clusterSize screen pixels of each other into one marker. A single
 * walk shows the walker's avatar, a group shows its count. Clusters are rebuilt by assignClusters.
 */
@SuppressWarnings("unchecked")
public class ClusterOverlay {

    private IMapAdapter mMapAdapter;
    /**
     * Every item added since the last release; assignClusters regroups all of them each time.
     */
    private List<ClusterItem> mPoints = new ArrayList<>();
    private List<Cluster> mClusters = new ArrayList<>();
    /**
     * Grouping radius in screen pixels, compared against projected points rather than ground
     * distance, so the same walks group differently at each zoom level.
     */
    private int mClusterSize;
    private Context mContext;
    /**
     * The cluster currently drawn big, remembered so that a tap on another marker can draw it
     * small again.
     */
    private Cluster mLastClickCluster;
    private ClusterClickListener mClusterClickListener;

    public ClusterOverlay(IMapAdapter mapAdapter, int clusterSize, Context context) {
        mMapAdapter = mapAdapter;
        mClusterSize = clusterSize;
        mContext = context;
        mMapAdapter.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(IMarker marker) {
                if (mClusterClickListener != null && marker != null) {
                    for (Cluster cluster : mClusters) {
                        // A single-walk marker exists only once its avatar download answered.
                        if (cluster.getMarker() == null) {
                            continue;
                        }
                        if (marker.getId().equals(cluster.getMarker().getId())) {
                            mClusterClickListener.onClick(marker, cluster.getClusterItems());
                            // The tapped cluster is drawn big and the one tapped before is drawn
                            // small again.
                            addSingleClusterToMap(cluster, true);
                            if (mLastClickCluster != null && mLastClickCluster != cluster) {
                                addSingleClusterToMap(mLastClickCluster, false);
                            }
                            mLastClickCluster = cluster;
                            break;
                        }
                    }
                }
                // Always reports the tap as handled, including taps on markers that belong to no
                // cluster.
                return true;
            }
        });
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    public void addClusterItem(ClusterItem clusterItem) {
        mPoints.add(clusterItem);
    }

    /**
     * Regroups every item from scratch at the map's current projection and puts the markers on
     * the map.
     */
    public void assignClusters() {
        // Old markers and downloads go first, so a rebuild never leaves stale markers beside the
        // new ones.
        releaseClusters();
        IProjection projection = mMapAdapter.getProjection();
        for (ClusterItem clusterItem : mPoints) {
            ILatLng latLng = mMapAdapter.getLatLng(clusterItem.getLat(), clusterItem.getLng());
            Point point = projection.toScreenLocation(latLng);
            // Example with mClusterSize 100 and points at x 0, 60 and 130 on one row: the first
            // starts a cluster, the second joins it at distance 60, and the third starts its own
            // cluster because it is 130 from the first centre, although only 70 from the second
            // point.
            Cluster cluster = getCluster(point);
            if (cluster == null) {
                cluster = new Cluster(point, latLng);
                mClusters.add(cluster);
            }
            cluster.addClusterItem(clusterItem);
        }
        // Multi-walk clusters get their count marker at once; single-walk ones get a marker only
        // when the avatar download answers.
        for (Cluster cluster : mClusters) {
            addSingleClusterToMap(cluster, false);
        }
    }

    /**
     * Removes the cluster markers and cancels pending avatar downloads.
     */
    public void release() {
        releaseClusters();
        // Also forgets the items, so the next assignClusters draws only items added afterwards.
        mPoints.clear();
    }

    private void releaseClusters() {
        for (Cluster cluster : mClusters) {
            cluster.release();
        }
        mClusters.clear();
        // The remembered cluster was just released; keeping it would let the next tap add an
        // untracked marker for a discarded cluster.
        mLastClickCluster = null;
    }

    /**
     * The first cluster whose centre lies closer than mClusterSize pixels, in list order.
     */
    private Cluster getCluster(Point point) {
        for (Cluster cluster : mClusters) {
            Point center = cluster.getCenterPoint();
            double dx = point.x - center.x;
            double dy = point.y - center.y;
            // Strict comparison: a point exactly mClusterSize pixels away starts a new cluster,
            // and a size of 0 or less never groups anything.
            if (Math.sqrt(dx * dx + dy * dy) < mClusterSize) {
                return cluster;
            }
        }
        return null;
    }

    private void addSingleClusterToMap(final Cluster cluster, final boolean isChoice) {
        // A cluster without items has nothing to draw; assignClusters only creates clusters that
        // get at least one item.
        if (cluster.getClusterItems().isEmpty()) {
            return;
        }
        // Cancels any download still running for this cluster, so an older answer drawn at the
        // other size cannot overwrite the icon requested now.
        cluster.releaseController();
        Uri icon = cluster.getClusterItems().get(0).getIcon();
        // Only a single-walk cluster with a non-empty avatar Uri shows a picture; groups and walks
        // without a user fall through to the count circle.
        if (cluster.getClusterCount() == 1 && icon != null && !Uri.EMPTY.equals(icon)) {
            // The download runs for the logged-in account; the callbacks close over isChoice, so
            // the icon comes back at the size asked for.
            cluster.setController(PictureController.getInstance().downloadPicToBitmap(AccountManager.getInstance().getLoginAccount(), icon.toString(), new Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap result) {
                    showMarker(cluster, getBitmapDes(cluster.getClusterCount(), result, isChoice));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // A failed download still gives a marker, drawn as a circle with the count 1.
                    showMarker(cluster, getBitmapDes(cluster.getClusterCount(), null, isChoice));
                }
            }));
        } else {
            showMarker(cluster, getBitmapDes(cluster.getClusterCount(), null, isChoice));
        }
    }

    /**
     * Reuses the cluster's marker when there is one, so redrawing after a tap changes its icon in
     * place instead of adding a second marker.
     */
    private void showMarker(Cluster cluster, IBitmapDescriptor descriptor) {
        IMarker marker = cluster.getMarker();
        if (marker != null) {
            marker.setIcon(descriptor);
        } else {
            // The new marker is anchored at its centre (0.5, 0.5) over the location of the
            // cluster's first item.
            cluster.setMarker(mMapAdapter.addMarker(0.5f, 0.5f, descriptor, cluster.getCenterLatLng()));
        }
    }

    /**
     * The marker icon: the avatar when there is one, otherwise a plain circle with the count.
     */
    private IBitmapDescriptor getBitmapDes(int num, Bitmap bitmap, boolean isChoice) {
        View view;
        int width;
        int height;
        // The tapped marker uses the big layout at 45 by 52 dp, all others the regular one at 35
        // by 40 dp; the sizes are converted to pixels before fromView.
        if (isChoice) {
            view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay_big, null);
            width = ScreenUtils.dp2px(mContext, 45);
            height = ScreenUtils.dp2px(mContext, 52);
        } else {
            view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay, null);
            width = ScreenUtils.dp2px(mContext, 35);
            height = ScreenUtils.dp2px(mContext, 40);
        }
        RoundCornerImageView imageView = (RoundCornerImageView) view.findViewById(R.id.icon);
        TextView textView = (TextView) view.findViewById(R.id.num);
        // Without a bitmap the image area is filled with a solid colour and the count is written
        // over it; with one, the text is cleared so only the avatar shows.
        if (bitmap == null) {
            imageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(BaseApplication.app, R.color.ffbc82)));
            textView.setText(String.valueOf(num));
        } else {
            imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
            textView.setText(null);
        }
        return mMapAdapter.fromView(view, width, height);
    }
}

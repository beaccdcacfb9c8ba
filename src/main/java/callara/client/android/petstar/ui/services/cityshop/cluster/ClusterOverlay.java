/*
 * Groups map items into screen-space clusters and draws one marker per cluster through an
 * IMapAdapter. assignClusters clears the map and the old clusters, projects every item to screen
 * pixels, puts it in the first cluster whose center lies within mClusterSize pixels or starts a
 * new one, then renders all clusters. A one-item cluster downloads its item's picture for the
 * marker icon, while larger clusters show their item count. The marker click listener set up in
 * the constructor forwards the clicked cluster's items, redraws that marker in the large layout
 * and restores the previously enlarged one.
 */
package callara.client.android.petstar.ui.services.cityshop.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.RoundCornerImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.projection.IProjection;

public class ClusterOverlay {

    private IMapAdapter mMapAdapter;
    private List<ClusterItem> mPoints;
    /**
     * Clusters from the latest assignClusters call, also searched by the click listener to find
     * which cluster a clicked marker belongs to.
     */
    private List<Cluster> mClusters;
    /**
     * Pixel radius around a cluster's center point; an item joins only when its distance is
     * strictly less than this.
     */
    private int mClusterSize;
    /**
     * Taken once in the constructor and reused by every assignClusters call to turn coordinates
     * into screen points.
     */
    private IProjection mProjection;
    /**
     * Cluster currently drawn in the enlarged style, kept so a click on a different cluster can
     * redraw it in the normal style.
     */
    private Cluster mLastClickCluster;
    private ClusterClickListener mClusterClickListener;
    private Context mContext;
    private float level = 0;

    public ClusterOverlay(IMapAdapter mapAdapter, int clusterSize, Context context) {
        this(mapAdapter, null, clusterSize, context);
    }

    /**
     * A null item list is replaced by an empty one, so addClusterItem and assignClusters can use
     * mPoints without null checks.
     */
    public ClusterOverlay(IMapAdapter mapAdapter, List<ClusterItem> items, int clusterSize, Context context) {
        if (items != null) {
            mPoints = items;
        } else {
            mPoints = new ArrayList<>();
        }
        mContext = context;
        mClusters = new ArrayList<>();
        mMapAdapter = mapAdapter;
        mMapAdapter.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(IMarker marker) {
                if (mClusterClickListener != null && marker != null) {
                    for (Cluster cluster : mClusters) {
                        if (cluster.getMarker() == null) continue;
                        // Markers are matched by id; clusters that have no marker yet, such as one
                        // whose picture download has not returned, are skipped.
                        if (marker.getId().equals(cluster.getMarker().getId())) {
                            mClusterClickListener.onClick(marker, cluster.getClusterItems());
                            // The previous cluster is reset only when it differs from this one, so
                            // clicking the same marker twice leaves it enlarged.
                            addSingleClusterToMap(cluster, true);
                            if (mLastClickCluster != null && !mLastClickCluster.equals(cluster)) {
                                addSingleClusterToMap(mLastClickCluster, false); //将上一次的恢复
                            }
                            mLastClickCluster = cluster;
                            break;
                        }
                    }
                }
                return true;
            }
        });
        mProjection = mMapAdapter.getProjection();
        mClusterSize = clusterSize;
    }

    /**
     * Clears the whole map, then releases each cluster and empties the list; assignClusters calls
     * this first, so every recompute starts from a blank map.
     */
    public void release() {
        mMapAdapter.clear();
        if (mClusters != null) {
            for (Cluster cluster : mClusters) {
                cluster.release();
            }
            mClusters.clear();
        }
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    public void addClusterItem(ClusterItem clusterItem) {
        mPoints.add(clusterItem);
    }

    /**
     * 得到每个聚合点，并将其加到地图上，根据聚合点的size，确定是否显示数字
     *
     */
    private void addClusterToMap() {
        for (Cluster cluster : mClusters) {
            // Dropping the marker reference makes addSingleClusterToMap add a new marker at the
            // cluster center instead of changing the icon of an existing one.
            cluster.setMarker(null);
            addSingleClusterToMap(cluster, false);
        }
    }

    /**
     * Skips clusters with no items or whose first item's icon URI string is empty. It releases the
     * cluster's previous controller before starting a new request. Then it either sets the icon on
     * the existing marker or adds a new marker; isChoice selects the larger layout.
     */
    private void addSingleClusterToMap(final Cluster cluster, final boolean isChoice) {
        if (cluster.getClusterItems() == null || cluster.getClusterItems().isEmpty()
                || TextUtils.isEmpty(cluster.getClusterItems().get(0).getIcon().toString())) {
            return;
        }
        cluster.releaseController();
        if (cluster.getClusterItems().size() == 1) {
            // For a one-item cluster the picture is fetched for the logged-in account; both onNext
            // and onError end by setting or adding the marker, with onError passing a null bitmap
            // so the count badge is shown.
            cluster.setController(PictureController.getInstance().downloadPicToBitmap(AccountManager.getInstance().getLoginAccount(), cluster.getClusterItems().get(0).getIcon().toString(), new Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap result) {
                    LogUtils.d("demo", "111111");
                    IBitmapDescriptor drawable = getBitmapDes(cluster.getClusterCount(), result, isChoice);
                    IMarker marker = cluster.getMarker();
                    if (marker != null) {
                        LogUtils.d("demo", "222222");
                        marker.setIcon(drawable);
                    } else {
                        LogUtils.d("demo", "333333");
                        ILatLng ILatLng = cluster.getCenterLatLng();
                        marker = mMapAdapter.addMarker(0.5f, 0.5f, drawable, ILatLng);
                        cluster.setMarker(marker);
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    LogUtils.d("demo", "444444");
                    IBitmapDescriptor drawable = getBitmapDes(cluster.getClusterCount(), null, isChoice);
                    IMarker marker = cluster.getMarker();
                    if (marker != null) {
                        LogUtils.d("demo", "555555");
                        marker.setIcon(drawable);
                    } else {
                        LogUtils.d("demo", "666666");
                        ILatLng ILatLng = cluster.getCenterLatLng();
                        marker = mMapAdapter.addMarker(0.5f, 0.5f, drawable, ILatLng);
                        cluster.setMarker(marker);
                    }
                }
            }));
        } else {
            // Clusters of two or more items never download a picture; their icon is built at once
            // with a null bitmap, so it shows the item count.
            IBitmapDescriptor drawable = getBitmapDes(cluster.getClusterCount(), null, isChoice);
            IMarker marker = cluster.getMarker();
LogUtils.d("demo", "777777");
            if (marker != null) {
LogUtils.d("demo", "888888");
                marker.setIcon(drawable);
            } else {
LogUtils.d("demo", "999999");
                ILatLng ILatLng = cluster.getCenterLatLng();
                marker = mMapAdapter.addMarker(0.5f, 0.5f, drawable, ILatLng);
                cluster.setMarker(marker);
            }
        }
    }

    /**
     * 生成聚合点的图标，有图片时显示图片，否则显示数量
     */
    private IBitmapDescriptor getBitmapDes(int num, Bitmap bitmap, boolean isChoice) {
        View view = null;
        // Normal icons are 35 by 40 dp and enlarged icons 45 by 52 dp, each converted to pixels
        // for fromView.
        int width = ScreenUtils.dp2px(mContext, 35);
        int height = ScreenUtils.dp2px(mContext, 40);
        if (isChoice) {
            view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay_big, null);
            width = ScreenUtils.dp2px(mContext, 45);
            height = ScreenUtils.dp2px(mContext, 52);
        } else {
            view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay, null);
        }
        // With no bitmap the icon view is filled with a solid color and the count goes into the
        // num text; with a bitmap the picture is shown and the text is cleared.
        if (bitmap == null) {
            RoundCornerImageView imageView = (RoundCornerImageView) view.findViewById(R.id.icon);
            imageView.setImageColor(ContextCompat.getColor(BaseApplication.app, R.color.ffbc82));
            TextView textView = (TextView) view.findViewById(R.id.num);
            textView.setText(String.valueOf(num));
        } else {
            RoundCornerImageView imageView = (RoundCornerImageView) view.findViewById(R.id.icon);
            imageView.setImageDrawable(new BitmapDrawable(bitmap));
            TextView textView = (TextView) view.findViewById(R.id.num);
            textView.setText(null);
        }
        return mMapAdapter.fromView(view, width, height);
    }

    /**
     * 计算聚合弹点
     */
    public void assignClusters() {
        // Existing markers and clusters are discarded first, so calling this again, for example
        // after items are added, rebuilds everything rather than adding duplicates.
        release();
        for (ClusterItem clusterItem : mPoints) {
            ILatLng ILatLng = mMapAdapter.getLatLng(clusterItem.getLat(), clusterItem.getLng());
           // Screen positions depend on the projection's current state, so the grouping reflects
           // the map view at the time of the call.
           Point point = mProjection.toScreenLocation(ILatLng);
            // Grouping is greedy: an item joins the first cluster in range even when a later
            // cluster is closer; otherwise a new cluster is created from the item's point and
            // coordinate.
            Cluster cluster = getCluster(point);
            if (cluster != null) {
                cluster.addClusterItem(clusterItem);
            } else {
                cluster = new Cluster(point, ILatLng);
                mClusters.add(cluster);
                cluster.addClusterItem(clusterItem);
            }
        }
        addClusterToMap();
    }

    /**
     * 根据当前弹点的坐标是否在原聚合点聚合范围内，判断Cluster
     *
     *
     * @param point
     * @return 原聚合点
     */
    private Cluster getCluster(Point point) {
        // Returns the first cluster whose center is strictly closer than mClusterSize pixels, or
        // null when none is; for example an item at (130,140) and a center at (100,100) are 50
        // pixels apart, so the item joins only if mClusterSize is greater than 50.
        Cluster mCluster = null;
        for (Cluster clusterItem : mClusters) {
            Point poi = clusterItem.getCenterPoint();
            double distance = getDistanceBetweenTwoPoints(point.x,
                    point.y, poi.x, poi.y);
            if (distance < mClusterSize) {
                mCluster = clusterItem;
                break;
            }
        }
        return mCluster;
    }

    /**
     * 根据两点坐标算出其距离
     */
    private double getDistanceBetweenTwoPoints(double x1, double y1,
                                               double x2, double y2) {
        // Straight-line pixel distance; for example (0,0) to (3,4) gives sqrt(9 + 16) = 5.
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
}

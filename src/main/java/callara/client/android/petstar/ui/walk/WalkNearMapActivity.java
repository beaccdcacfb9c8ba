/*
 * Shows a map of nearby dog-walk records grouped into clusters, with a card pager for a tapped
 * cluster and a pulsing dot and ring around the user's position. Once the map adapter is ready, a
 * camera listener is installed and the location module is asked for a fix. onGetClientLocation
 * then leads to addUserLocationMarket, animateCamera and updateUserLocatiomMarket, and finally
 * getWalkMaps when the camera animation ends. Later camera moves reload walks only after a pan of
 * more than 2000 m or a zoom change above 0.3. mMapAdapter stays null until the map is ready, so
 * each map method checks it first, and mLastController holds the single request in flight.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.services.geocoder.RegeocodeAddress;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.cluster.ClusterClickListener;
import callara.client.android.uilibrary.cluster.ClusterItem;
import callara.client.android.uilibrary.cluster.ClusterOverlay;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

/**
 * 遛狗地图视图
 */

public class WalkNearMapActivity extends PetstarActivity {
    /**
     * Wraps the map view; onCreate, onResume, onPause, onSaveInstanceState and onDestroy are
     * forwarded to it from this activity's lifecycle methods.
     */
    private Map mMap;
    /**
     * Null until the OnMapReadyCallback fires; every method that touches the map returns early
     * while it is null.
     */
    private IMapAdapter mMapAdapter;
    /**
     * Rebuilt from scratch by initClusterOverlay on each non-empty load, and released in
     * onSafeRelease.
     */
    private ClusterOverlay mClusterOverlay;
    /**
     * The single marker at the user's position, removed, destroyed and recreated on every location
     * update.
     */
    private IMarker mUserPointMarker;
    /**
     * Animates the inner filled dot; kept so removeCircle can stop it before a new one starts.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    /**
     * Animates the outer ring started by the dot's callback; kept so removeCircle2 can stop it.
     */
    private LocationAddCircleRunnable mAddCircleRunnable2;
    /**
     * Base radius step, multiplied by each animation count; starts at 6 and is recomputed by
     * setCircleRadius only when the zoom changes by more than 0.3.
     */
    private float CIRCLE_RADIUS = 6;
    /**
     * Divisor used by setCircleRadius to scale the visible map width down to a radius step.
     */
    private static final float CRICLE_SMALL = 6;
    /**
     * Sent as the page size of every walk list request.
     */
    private int mPageSize = 40;
    private ViewPager mViewPager;
    /**
     * Screen width and height in pixels, used as the right and bottom edges when converting screen
     * points into map coordinates.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, WalkNearMapActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.fragment_walk_near_map);
        // Screen sizes are read before the map is built because getWalkMaps and setCircleRadius
        // depend on them.
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        mScreenHeight = ScreenUtils.getScreenHeight(getContext());
        initMapView(savedInstanceState);
        initTitleBar();
        // mViewPager is assigned here and the camera listener dereferences it, so it must be set
        // before the first camera change finishes.
        initView();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back arrow simply finishes the activity.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_638));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initMapView(Bundle savedInstanceState) {
        // The last stored location becomes the initial map center; with no stored location both
        // coordinates fall back to 0.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        double lat = clientLatLng == null ? 0 : clientLatLng.latitude;
        double lng = clientLatLng == null ? 0 : clientLatLng.longitude;
        mMap = new Map(MapUtils.getMapAdapter(getContext(), lat, lng));
        FrameLayout mapView = (FrameLayout) findViewById(R.id.mapview);
        mapView.addView(mMap.getMapView());
        // The saved state must be passed to the map before it is used, or it cannot restore
        // itself.
        mMap.onCreate(savedInstanceState);
        // The adapter arrives asynchronously; all setup that needs it happens inside this
        // callback.
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(final IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2);
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);
                mMapAdapter.setAllGesturesEnabled(true);//允许map的所有手势操作
                mMapAdapter.setMapToolbarEnabled(false);//不显示工具栏
                mMapAdapter.setScrollGesturesEnabled(true);
                mMapAdapter.setTiltGesturesEnabled(true);
                mMapAdapter.setZoomGesturesEnabled(true);
                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    // Camera target and zoom from the previous settled change; a null target or a
                    // zoom of 0 or less means no change has settled yet.
                    private ILatLng mLastTarget;
                    private float mLastLevel;

                    @Override
                    public void onCameraChange(ICameraPosition cameraPosition) {
                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition cameraPosition) {
                        // Positions without coordinates are ignored and leave the stored target
                        // and zoom unchanged.
                        if (cameraPosition == null || cameraPosition.getLatLng() == null) {
                            return;
                        }
                        // Cards belong to a tapped cluster, so the pager is hidden and reset
                        // whenever the camera settles.
                        mViewPager.setVisibility(View.GONE);
                        mViewPager.setCurrentItem(0);
                        // Zoom is read from the adapter's current camera, while the log line
                        // prints the zoom from the callback argument.
                        float leveltemp = mapAdapter.getCameraPosition().getZoom();
                        LogUtils.i("onCameraChangeFinish", "" + cameraPosition.getZoom());
                        // The first settled change always loads walks.
                        if (mLastTarget == null || mLastLevel <= 0) {//开始启动
                            getWalkMaps();
                        } else {
                            // For example, going from zoom 14.0 to 14.5 gives 0.5, which is above
                            // 0.3, so the radius is recomputed and walks reload; a 1500 m pan at
                            // the same zoom does neither.
                            float levelChange = Math.abs(mLastLevel - leveltemp);
                            if (levelChange > 0.3f) {
                                setCircleRadius();
                            }
                            if (MapUtils.calculateLineDistance(cameraPosition.getLat(), cameraPosition.getLng(), mLastTarget.getLat(), mLastTarget.getLng()) > 2000 || levelChange > 0.3f) {//距离大于2000米或缩放级别变化时重新请求接口
                                getWalkMaps();
                            }
                        }
                        // Stored after every settled change, so the 2000 m threshold is measured
                        // from the previous settle and not from the last load; several 1500 m pans
                        // in a row never trigger a reload.
                        mLastLevel = leveltemp;
                        mLastTarget = cameraPosition.getLatLng();
                    }
                });
                // Asks the location module for a fix once the map is usable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {                                       //从定位中获取
                        getLocationModule().getClientLocation(true, false, true, true);
                    }
                });
            }
        });
    }

    /**
     * 根据当前地图可视宽度设置小圆点的半径
     */
    private void setCircleRadius() {
        if (mMapAdapter != null) {
            // Top-left and top-right screen corners are converted to coordinates, so their
            // distance in meters is the visible map width.
            ILatLng leftLatLng = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng rightLatLng = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
            /**两点间的距离*/
            float distance = MapUtils.calculateLineDistance(leftLatLng.getLat(), leftLatLng.getLng(), rightLatLng.getLat(), rightLatLng.getLng());
            // For example, a visible width of 3840 m gives 3840 / 6 / 2 / 32 = 10 m per step, so a
            // count of 32 draws a radius of 320 m, one twelfth of the width.
            CIRCLE_RADIUS = (distance / CRICLE_SMALL / 2) / 32;
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The pager stays hidden until a cluster is tapped.
        mViewPager.setVisibility(View.GONE);
        View locationView = findViewById(R.id.location_me);
        locationView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Requests a new fix; a successful result re-centers the camera through
                // onGetClientLocation.
                getLocationModule().getClientLocation(true, false, false, false);
            }
        });
    }

    /**
     * The walk list request last issued; it is cancelled before a new one is sent and again in
     * onSafeRelease.
     */
    private Controller mLastController;

    /**
     * 获取当前地图范围内的遛狗地图
     */
    private void getWalkMaps() {
        if (mMapAdapter != null) {
            // The visible rectangle runs from the top-left corner to the bottom-right corner of
            // the full screen size, not of the map view's own size.
            ILatLng startLatLng = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng endLatLng = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, mScreenHeight));
            ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
            // The user's position is sent in its long form, or 0 when no location is stored.
            long lat = clientLatLng == null ? 0 : clientLatLng.getLongLat();
            long lng = clientLatLng == null ? 0 : clientLatLng.getLongLng();
            // The previous request is cancelled first so that only the newest request remains
            // registered.
            cancelController(mLastController);
            mLastController = (WalkPetController.getInstance().getWalkMaps(getLoginAccount(), doubleToLong(startLatLng.getLat()),
                    doubleToLong(startLatLng.getLng()), doubleToLong(endLatLng.getLat()), doubleToLong(endLatLng.getLng()),
                    lat, lng, mPageSize, new Listener<GetWalkListBean>() {
                        @Override
                        public void onNext(Controller controller, GetWalkListBean result) {
                            super.onNext(controller, result);
                            // A result that arrives after the activity is gone is dropped.
                            if (getActivity() != null) {
                                mapLoaded(result);
                            }
                        }
                    }));
            registController(mLastController);
        }
    }

    /**
     * Converts degrees to millionths of a degree; for example 39.9042 becomes 39904200, and the
     * cast drops any further decimals.
     */
    private long doubleToLong(double value) {
        return (long) (1000000 * value);
    }

    private void mapLoaded(GetWalkListBean result) {
        // An empty or missing list returns before the overlay is rebuilt, so the clusters from the
        // previous load stay on screen.
        if (result.walkList == null || result.walkList.isEmpty()) {
            return;
        }
        // A fresh overlay is built for each result, so markers do not pile up across loads.
        initClusterOverlay();
        for (WalkBean walkBean : result.walkList) {
            mClusterOverlay.addClusterItem(new ClusterItem(walkBean));
        }
        // Clusters are computed once, after every item has been added.
        mClusterOverlay.assignClusters();
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        // After each non-empty load, the user marker and circles are redrawn at the last stored
        // location.
        if (clientLatLng != null && mMapAdapter != null) {
            updateUserLocatiomMarket(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
        }
    }

    /**
     * 初始化聚合处理视图
     */
    private void initClusterOverlay() {
        if (mMapAdapter != null) {
            // The old overlay is released before it is replaced, so its markers are removed from
            // the map.
            if (mClusterOverlay != null) {
                mClusterOverlay.release();
                mClusterOverlay = null;
            }
            // 50 dp is converted to pixels and passed to the overlay as its size argument.
            mClusterOverlay = new ClusterOverlay(mMapAdapter, ScreenUtils.dp2px(BaseApplication.app, 50), getActivity());
            mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
                @Override
                public void onClick(IMarker marker, List<ClusterItem> clusterItems) {
                    /**没有数据直接不添加*/
                    if (clusterItems == null || clusterItems.isEmpty()) {
                        return;
                    }
                    mViewPager.setVisibility(View.VISIBLE);
                    MyAdapter myAdapter = new MyAdapter(clusterItems);
                    mViewPager.setAdapter(myAdapter);
                    mViewPager.setCurrentItem(0);
                }
            });
        }
    }

    /**
     * Pages the walk cards of one tapped cluster. Its view fields only hold the views of the page
     * inflated most recently; each page's click listener captures its own user.
     */
    private class MyAdapter extends PagerAdapter {
        private List<ClusterItem> mDataList = new ArrayList<>();
        private UserAvatarView mUserAvatarView;
        private TextView mName;
        private TextView mAddress;
        private TextView mDistance;
        private FrescoImageView mPetsIcons1;
        private FrescoImageView mPetsIcons2;
        private FrescoImageView mPetsIcons3;
        private View mRootView;

        /**
         * Copies the list references into its own list, so a null list gives an adapter with zero
         * pages.
         */
        public MyAdapter(List<ClusterItem> list) {
            if (list != null) {
                mDataList.clear();
                mDataList.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page's root view as its key, so equality with the view
            // identifies the page.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.walk_map_nearlist_item, container, false);
            mUserAvatarView = (UserAvatarView) rootView.findViewById(R.id.icon);
            mName = (TextView) rootView.findViewById(R.id.name);
            mAddress = (TextView) rootView.findViewById(R.id.address);
            mDistance = (TextView) rootView.findViewById(R.id.distance);
            mPetsIcons1 = (FrescoImageView) rootView.findViewById(R.id.pet_icon1);
            mPetsIcons2 = (FrescoImageView) rootView.findViewById(R.id.pet_icon2);
            mPetsIcons3 = (FrescoImageView) rootView.findViewById(R.id.pet_icon3);
            mRootView = rootView.findViewById(R.id.root_layout);
            final WalkBean walkBean = mDataList.get(position).getData();
            mAddress.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
            // The name gets the screen width minus 140 dp minus 30 dp per pet; for example, 2 pets
            // reserve 200 dp. This counts every pet, even though at most three icons are shown.
            mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), walkBean.pets.size() * 30 + 140));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            // Each card is 34 dp narrower than the screen.
            layoutParams.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 34);
            mRootView.setLayoutParams(layoutParams);
            // All three icons are hidden first, and then only as many as the walk has pets, at
            // most three, are shown.
            mPetsIcons1.setVisibility(View.GONE);
            mPetsIcons2.setVisibility(View.GONE);
            mPetsIcons3.setVisibility(View.GONE);
            if (walkBean.pets.size() >= 1) {
                mPetsIcons1.setVisibility(View.VISIBLE);
                mPetsIcons1.setImageURI(walkBean.pets.get(0).getSmallIconUri());
            }
            if (walkBean.pets.size() >= 2) {
                mPetsIcons2.setVisibility(View.VISIBLE);
                mPetsIcons2.setImageURI(walkBean.pets.get(1).getSmallIconUri());
            }
            if (walkBean.pets.size() >= 3) {
                mPetsIcons3.setVisibility(View.VISIBLE);
                mPetsIcons3.setImageURI(walkBean.pets.get(2).getSmallIconUri());
            }
            // If the walk has no stored address, it is reverse-geocoded asynchronously into this
            // page's address view.
            if (TextUtils.isEmpty(walkBean.address)) {
                requestAddress(walkBean, mAddress);
            } else {
                mAddress.setText(walkBean.address);
            }
            mDistance.setText(LocationUtils.covertSelfDistance(walkBean.distance));
            final UserBean user = walkBean.user;
            // With no user, the avatar and name stay empty and the card has no click action.
            if (user != null) {
                mUserAvatarView.showUser(user);
                mName.setText(user.getDisplayName());
                ViewUtils.setRightDrawable(mName, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
                mRootView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                });
            }
            // The page must be added to the container and returned, because isViewFromObject and
            // destroyItem both work with this view.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 请求地址信息
     *
     * @param walkBean    遛狗信息
     * @param addressView 地址视图
     */
    private void requestAddress(final WalkBean walkBean, final TextView addressView) {
        // Reverse-geocodes the walk's point; the text is written when the response arrives.
        BusinessControllers.getInstance().getRegeocodeAddress(getLoginAccount(), walkBean.getLatLogPoint().getLatitude(), walkBean.getLatLogPoint().getLongitude(), new Listener<RegeocodeAddress>() {
            @Override
            public void onNext(Controller controller, RegeocodeAddress result) {
                // Fallback text used when the response has no city. Otherwise the text is built
                // from the city, then the district, then the rest of the formatted address.
                String address = PetStringUtil.getString(R.string.pet_text_632);
                /**城市*/
                if (!TextUtils.isEmpty(result.getCity())) {
                    address = result.getCity();
                    /**区*/
                    if (!TextUtils.isEmpty(result.getDistrict())) {
                        address += result.getDistrict();
                    }
                }
                String fullAddress = "";
                if (!TextUtils.isEmpty(result.getFormatAddress())) {
                    // The rest of the formatted address is cut after the first occurrence of the
                    // prefix. For example, with city "A", district "B" and formatted address "XAB
                    // Road 1", the prefix "AB" is found at 1, the rest " Road 1" is appended, and
                    // the result is "AB Road 1".
                    int indexOf = result.getFormatAddress().indexOf(address);
                    if (indexOf != -1) {
                        fullAddress = result.getFormatAddress().substring(indexOf + address.length(), result.getFormatAddress().length());
                        address += fullAddress;
                    } else {
                        // If the prefix does not occur, the whole formatted address is appended
                        // after the prefix.
                        address += result.getFormatAddress();
                    }
                }
                addressView.setText(address);
            }
        });
    }

    /**
     * 添加当前定位mark
     *
     * @param clientLatLng
     */
    public void addUserLocationMarket(ClientLatLng clientLatLng) {
        // Ignored for a null location or before the map is ready.
        if (clientLatLng == null || mMapAdapter == null) {
            return;
        }
        ILatLng latLng = mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude);
        animateCamera(latLng);
    }

    /**
     * 更新定位标注
     *
     * @param latLng
     */
    private void updateUserLocatiomMarket(ILatLng latLng) {
        if (mMapAdapter != null) {
            // Both animations are stopped before a new dot animation starts, so only one set of
            // circles is animating at a time.
            removeCircle();
            removeCircle2();
            addCircle(latLng);
            if (mUserPointMarker != null) {
                mUserPointMarker.remove();
                mUserPointMarker.destroy();
                mUserPointMarker = null;
            }
            // The anchor 0.5, 0.5 centers the icon on the location point.
            mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_end), latLng);
        }
    }

    /**
     * 地图定位
     *
     * @param latLng
     */
    private void animateCamera(final ILatLng latLng) {
        if (mMapAdapter != null) {
            // The marker moves at once; the camera then animates to zoom 15, and walks reload only
            // when the animation finishes.
            updateUserLocatiomMarket(latLng);
            mMapAdapter.animateCameraAndzoomTo(latLng, 15f, 300, new CancelableCallback() {
                @Override
                public void onFinish() {
                    getWalkMaps();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 添加定位背后的圆点
     */
    private void addCircle(final ILatLng latLng) {
        if (mMapAdapter != null) {
            // The circle starts with radius 0 and a fully transparent fill; the runnable runs on
            // AsyncExecutor, so each step it reports is posted back to the UI thread before the
            // circle is changed.
            final ICircle iCircle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(0, 0, 0x4A, 0xFF));
            mAddCircleRunnable = new LocationAddCircleRunnable(iCircle);
            mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, final boolean isAddCircle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                // Alpha falls as the count grows: count 1 gives 46 and count 30
                                // gives 3. At count 0 the fill stays transparent.
                                circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 0x4A, 0xFF));
                            }
                            circle.setCenter(latLng);
                            // The radius grows linearly; with a 10 m step, a count of 20 gives 200
                            // m.
                            circle.setRadius(CIRCLE_RADIUS * count);
                            // When the runnable signals it, the ring animation replaces any
                            // earlier ring.
                            if (isAddCircle2) {
                                removeCircle2();
                                addCircle2(latLng);
                            }

                        }
                    });
                }
            });
            AsyncExecutor.getInstance().execute(mAddCircleRunnable);
        }
    }

    /**
     * 添加定位背后的圆环
     */
    private void addCircle2(final ILatLng latLng) {
        // Works like addCircle with the same fade and growth, but it never starts a further ring.
        if (mMapAdapter != null) {
            final ICircle iCircle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(0, 0, 0x4A, 0xFF));
            mAddCircleRunnable2 = new LocationAddCircleRunnable(iCircle);
            mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, boolean isAddCircle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 0x4A, 0xFF));
                            }
                            circle.setCenter(latLng);
                            circle.setRadius(CIRCLE_RADIUS * count);
                        }
                    });
                }
            });
            AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
        }
    }

    /**
     * 释放一下当前的圆点
     */
    private void removeCircle() {
        // Delegates to the runnable; the field keeps its old runnable until the next addCircle
        // replaces it.
        if (mAddCircleRunnable != null) {
            mAddCircleRunnable.removeCircle();
        }
    }

    /**
     * 释放一下当前的圆环
     */
    private void removeCircle2() {
        if (mAddCircleRunnable2 != null) {
            mAddCircleRunnable2.removeCircle();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Clears the cluster markers, stops both animations and cancels any walk request still
        // pending.
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
        }
        removeCircle();
        removeCircle2();
        cancelController(mLastController);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The map view must follow the activity lifecycle, so each of these methods forwards the
        // matching call when the map exists.
        if (mMap != null) {
            mMap.onResume();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mMap != null) {
            mMap.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

    /**
     * 获取当前地理位置回调
     *
     * @param clientLatLng
     * @param fromCache
     */
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean fromCache) {
        // Every fix, cached or fresh, re-centers the map and reloads walks.
        addUserLocationMarket(clientLatLng);
    }

    /**
     * 获取定位异常回调
     *
     * @param e 异常对象
     */
    @Override
    public void onGetClientLocationError(ClientException e) {
        // Missing location permission shows a dialog, an unsupported device is silently ignored,
        // and any other error shows a toast.
        if (e instanceof LocationAccessException) {//没有获取GPS权限时，获取位置
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location), PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (e instanceof NoSupportLocationException) {
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * gps重新设置为可用了
     */
    @Override
    public void onGPSChangeEnable() {
        // Requests a fix again once GPS is reported as enabled.
        getLocationModule().getClientLocation(false, false, false);
    }

    /**
     * gps不可用了要求打开
     */
    @Override
    public void onCheckGpsDisEnable() {
        // The dialog is posted with a delay of 500 and is shown only if the activity still exists
        // when the delay ends.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    showGpsDialog();
                }
            }
        }, 500);
    }

    /**
     * 显示gps对话框
     */
    public void showGpsDialog() {
        // Dialog that is not dismissed by tapping outside it. Each button records the same
        // statistics event: the first callback with 2, the second with 1.
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.walk_pet_gps_dialog_title), PetStringUtil.getString(R.string.pet_text_195),
                PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.WALK_SHOW_OPEN_GPS_DIALOG, 2L);
                        Intent intent = IntentUtils.openGPS();
                        // Opens the GPS settings only if some activity can handle the intent;
                        // otherwise the dialog is closed and a toast is shown.
                        if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                            startActivity(intent);
                        } else {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), 1);
                        }
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.WALK_SHOW_OPEN_GPS_DIALOG, 1L);
                    }
                });
    }
}

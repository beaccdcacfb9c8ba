/*
 * Shows businesses of one category on a map and lets the user tap clustered markers, switch the
 * category and jump to their own position. onSafePostCreate asks for businesses around the first
 * business's coordinates. Each non-empty reply goes to mapLoaded, which rebuilds the
 * ClusterOverlay; tapping a cluster fills the ViewPager with one card per business in it. Finished
 * camera moves that pan more than 3000 by MapUtils distance, or zoom by more than 0.3, fetch again
 * around the new center. Coordinates are kept as longs in millionths of a degree and divided by
 * 1E06 only when handed to the map adapter.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterClickListener;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterItem;
import callara.client.android.petstar.ui.services.cityshop.cluster.ClusterOverlay;
import callara.client.android.petstar.ui.walk.LocationAddCircleRunnable;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.java.UriUtils;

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

public class ShopListMapFragment extends PetstarFragment {

    /**
     * Base step for the pulsing rings around the user marker; each ring's radius is this value
     * times the step count from LocationAddCircleRunnable. It starts at 10 and is recomputed by
     * setCircleRadius when the zoom changes by more than 0.3.
     */
    private float CIRCLE_RADIUS = 10;
    private Map mMap;
    private RelativeLayout mFilterLayout;
    private IMapAdapter mMapAdapter;
    /**
     * Camera position at the last fetch, used as the baseline for the distance and zoom thresholds
     * and as the center when the category changes; it stays null until the first camera move
     * finishes.
     */
    private ICameraPosition lastICameraPosition;
    private IMarker mUserPointMarker;
    private ClusterOverlay mClusterOverlay;
    private ViewPager mViewPager;
    private int mScreenWidth;
    /**
     * Runners for the first and second pulse ring, kept so removeCircle and removeCircle2 can take
     * down the ring each one drives.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;
    private TextView mFilterBtn;
    private long mCategoryId;
    private int mCityId;
    private ClassifyAdapter mClassifyAdapter;
    private List<CityCategoryBean> mTypeList;
    /**
     * The last request of each kind is kept so a new request can cancel it first, leaving only the
     * newest reply to update the map or the category list.
     */
    private Controller mLastGetCategoryListController;
    private Controller mLastGetMapListController;
    private static final String CATEGORYID = "categoryid";
    /**
     * Coordinates in millionths of a degree; they default to -1 when missing from the arguments,
     * and a value of 0 is treated as unset by the marker and camera helpers.
     */
    private long mFirstBusinessLat;
    private long mFirstBusinessLng;
    private long mUserLat;
    private long mUserLng;
    private static final String CITYID = "cityid";
    private static final String USER_LAT = "user_lat";
    private static final String USER_LNG = "user_lng";
    private static final String FIRST_BUSINESS_LAT = "first_business_lat";
    private static final String FIRST_BUSINESS_LNG = "first_business_lng";

    /**
     * Every coordinate is passed as a long in millionths of a degree. A negative category id makes
     * onSafeActivityCreated finish the host activity.
     */
    public static ShopListMapFragment newInstance(long categoryid, int cityid,long user_lat,long user_lng,long first_business_lat,long first_business_lng) {
        Bundle bundle = new Bundle();
        bundle.putLong(CATEGORYID, categoryid);
        bundle.putInt(CITYID, cityid);
        bundle.putLong(USER_LAT, user_lat);
        bundle.putLong(USER_LNG, user_lng);
        bundle.putLong(FIRST_BUSINESS_LAT, first_business_lat);
        bundle.putLong(FIRST_BUSINESS_LNG, first_business_lng);
        ShopListMapFragment flagment = new ShopListMapFragment();
        flagment.setArguments(bundle);
        return flagment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_shop_map, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Cached so setCircleRadius can map the screen's top-left and top-right corners to map
        // coordinates.
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        initView(view);
        initMapView(view, savedInstanceState);
        initFilterView(view);
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // City defaults to 0 and every other value to -1 when absent from the arguments.
        mCityId = getArguments().getInt(CITYID, 0);
        mCategoryId = getArguments().getLong(CATEGORYID, -1L);
        mUserLat=getArguments().getLong(USER_LAT, -1L);
        mUserLng=getArguments().getLong(USER_LNG, -1L);
        mFirstBusinessLat=getArguments().getLong(FIRST_BUSINESS_LAT, -1L);
        mFirstBusinessLng=getArguments().getLong(FIRST_BUSINESS_LNG, -1L);
        if (mCategoryId < 0) {
            getActivity().finish();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first fetch is centered on the first business with isFirst set, so it passes 15
        // instead of 20 and, on success, moves the camera to that business.
        getBusinessMapInfo(mFirstBusinessLat, mFirstBusinessLng, true);
    }

    private void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setVisibility(View.GONE);
        View locationMeView = view.findViewById(R.id.location_me);
        locationMeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The outcome arrives later in onGetClientLocation or onGetClientLocationError.
                getLocationModule().getClientLocation(true,false,false,false);
            }
        });
        mFilterBtn = (TextView) view.findViewById(R.id.filter_btn);
        mFilterBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Opens the category panel, or closes it when it is already visible.
                loadClassifyData();
            }
        });
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        // The map starts at the last stored client position, or at latitude 0 and longitude 0 when
        // none is stored.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        double latitude = clientLatLng == null ? 0 : clientLatLng.latitude;
        double longitude = clientLatLng == null ? 0 : clientLatLng.longitude;
        mMap = new Map(MapUtils.getMapAdapter(getContext(),latitude,longitude));
        ((FrameLayout) view.findViewById(R.id.mapview)).addView(mMap.getMapView());
        mMap.onCreate(savedInstanceState);
        // The map is configured only inside this callback; until it runs mMapAdapter is null, and
        // every helper that needs it checks for null and does nothing.
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2);
                mMapAdapter.setMyLocationEnabled(false);
                mMapAdapter.setMyLocationButtonEnabled(false);
                mMapAdapter.setZoomControlsEnabled(false);
                mMapAdapter.setCompassEnabled(false);
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1);
                mMapAdapter.setAllGesturesEnabled(true);
                mMapAdapter.setMapToolbarEnabled(false);
                mMapAdapter.setScrollGesturesEnabled(true);
                mMapAdapter.setTiltGesturesEnabled(true);
                mMapAdapter.setZoomGesturesEnabled(true);

                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    // Zoom level at the last fetch, compared with each finished move.
                    float mLastLevel;
                    @Override
                    public void onCameraChange(ICameraPosition position) {
                        // Any camera movement hides the business cards and the category panel, and
                        // rewinds the pager to the first card.
                        mViewPager.setVisibility(View.GONE);
                        mFilterLayout.setVisibility(View.GONE);
                        mViewPager.setCurrentItem(0);
                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition position) {
                        if (position != null) {
                            float leveltemp = position.getZoom();
                            // The first finished move only records the baseline and fetches
                            // nothing.
                            if (lastICameraPosition == null) {
                                lastICameraPosition = position;
                                mLastLevel=leveltemp;
                            } else {
                                // A change from zoom 15 to 15.5 gives 0.5, which is over 0.3, so
                                // the ring size is recomputed and a fetch follows. A pan of 2500
                                // at the same zoom fetches nothing and leaves the baseline
                                // unchanged, so later pans are measured from the last fetch point
                                // until they pass 3000.
                                float zoom = Math.abs(mLastLevel-leveltemp);
                                if (zoom > 0.3) {
                                    setCircleRadius();
                                }
                                if ((MapUtils.calculateLineDistance(position.getLat(), position.getLng(), lastICameraPosition.getLat(), lastICameraPosition.getLng()) > 3000 || zoom > 0.3)) {
                                    // Converts degrees to millionths, truncating toward zero, for
                                    // example 31.2345678 becomes 31234567.
                                    long lat = (long) (position.getLat() * 1E06);
                                    long lng = (long) (position.getLng() * 1E06);
                                    getBusinessMapInfo(lat, lng, false);
                                    lastICameraPosition = position;
                                    mLastLevel=leveltemp;
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private void initFilterView(View view) {
        mFilterLayout = (RelativeLayout) view.findViewById(R.id.filter_layout);
        mFilterLayout.setVisibility(View.GONE);
        // The grid starts with no data and is filled by showFilterView once categories are loaded.
        mClassifyAdapter = new ClassifyAdapter(null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mClassifyAdapter);
    }

    /**
     * Showing the panel hides the card pager so the two never appear together, then binds the
     * shared mTypeList.
     */
    private void showFilterView() {
        mFilterLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.GONE);
        mClassifyAdapter.setData(mTypeList);
    }


    private void loadClassifyData() {
        if (mFilterLayout.getVisibility() == View.VISIBLE) {
            mFilterLayout.setVisibility(View.GONE);
        } else {
            // Categories are fetched only while the cached list is empty, so later openings reuse
            // it; an empty reply leaves it empty, and the next opening fetches again.
            if (mTypeList == null) {
                mTypeList = new ArrayList<>();
            }
            if (mTypeList.isEmpty()) {
                // Cancels any pending category request so two listeners never fill the list at
                // once.
                cancelController(mLastGetCategoryListController);
                registController(
                        mLastGetCategoryListController = CityServiceController.getInstance().
                                getCategoryList(getLoginAccount(), true, new Listener<CityCategoryListBean>() {
                                    @Override
                                    public void onCacheComplete(Controller controller, CityCategoryListBean result) {
                                        // The cached and the network result both replace the
                                        // list's contents, and clearing first keeps it free of
                                        // duplicates when both arrive.
                                        mTypeList.clear();
                                        mTypeList.addAll(result.categoryList);
                                        showFilterView();
                                    }

                                    @Override
                                    public void onNext(Controller controller, CityCategoryListBean result) {
                                        mTypeList.clear();
                                        mTypeList.addAll(result.categoryList);
                                        showFilterView();
                                    }
                                }));
            } else {
                showFilterView();
            }
        }
    }

    /**
     * One grid cell per category. The cell whose id equals mCategoryId is drawn highlighted; the
     * comparison runs at bind time, so a new choice shows the next time the panel's data is set.
     */
    private class ClassifyAdapter extends CommonRcvAdapter<CityCategoryBean> {

        private ClassifyAdapter(List<CityCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<CityCategoryBean> onCreateItem(int itemViewType) {
            return new AdapterItem<CityCategoryBean>() {
                private TextView text;

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_map_window_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    text = (TextView) root.findViewById(R.id.text);
                }

                @Override
                public void onUpdateViews(CityCategoryBean model, int position) {
                    super.onUpdateViews(model, position);
                    if (model != null) {
                        if (mCategoryId == model.id) {
                            text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                            text.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.corners_5599fc_12));
                        } else {
                            text.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                            text.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.corners_transparent_stroke_cccccc_12));
                        }
                        text.setText(model.name);
                    }
                }

                @Override
                public void onClickItem(CityCategoryBean cityCategoryBean, int i) {
                    // Choosing the category already shown only closes the panel and does not
                    // reload. lastICameraPosition is set only after the first camera move
                    // finishes, so until then the first business position is used.
                    if (mCategoryId != cityCategoryBean.id) {
                        mCategoryId = cityCategoryBean.id;
                        mFilterBtn.setText(cityCategoryBean.name);
                        long lat = lastICameraPosition != null ? (long) (lastICameraPosition.getLat() * 1E06) : mFirstBusinessLat;
                        long lng = lastICameraPosition != null ? (long) (lastICameraPosition.getLng() * 1E06) : mFirstBusinessLng;
                        getBusinessMapInfo(lat, lng, false);
                    }
                    // The filter button takes its pressed look after any pick, including picking
                    // the current category again.
                    mFilterBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.c5598fc));
                    mFilterBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.shop_map_filter_icon_press), null, null, null);
                    mFilterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLongClickItem(CityCategoryBean cityCategoryBean, int i) {

                }
            };
        }
    }

    /**
     * Cancels the pending map request, then asks for businesses of mCategoryId around lat and lng.
     * The user's position, the fixed -1 and 15 or 20 are passed along as well. A non-empty reply
     * saves its first business's coordinates, which animateCameraToShop and category changes use
     * later, and hands the list to mapLoaded. An empty reply only shows a toast and leaves the
     * current clusters on the map.
     */
    public void getBusinessMapInfo(final long lat, final long lng, final boolean isFirst) {
        cancelController(mLastGetMapListController);
        registController(
                mLastGetMapListController = CityServiceController.getInstance().
                        getBusinessMapInfo(getLoginAccount(), false, mCategoryId, -1,lat, lng,mUserLat,mUserLng,isFirst?15:20, new Listener<BusinessListBean>() {
                            @Override
                            public void onNext(Controller controller, BusinessListBean result) {
                                if (result != null && result.businessList != null && !result.businessList.isEmpty()) {
                                    mFirstBusinessLat = result.businessList.get(0).lat;
                                    mFirstBusinessLng = result.businessList.get(0).lng;
                                    mapLoaded(result.businessList, mCityId, mCategoryId, isFirst);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.shop_no_store_tips));
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                // After the default error handling, the user marker is drawn and
                                // the camera moves to the user.
                                addUserLocationMarket(true);
                            }
                        }));
    }

    /**
     * A fresh position is preferred; when it is null the last stored position is used, and when
     * neither exists nothing changes. In both cases the user marker is redrawn and the camera
     * moves to it.
     */
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        if (clientLatLng != null) {
            mUserLat = clientLatLng.getLongLat();
            mUserLng = clientLatLng.getLongLng();
            addUserLocationMarket(true);
        }else{
            ClientLatLng mLastClientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
            if(mLastClientLatLng!=null){
                mUserLat = mLastClientLatLng.getLongLat();
                mUserLng = mLastClientLatLng.getLongLng();
                addUserLocationMarket(true);
            }
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A location permission failure gets a dialog; any other failure gets a toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(
                    PetStringUtil.getString(R.string.not_access_location),
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * Takes the map distance across the top edge of the screen, divides it by 12, then by 32. A
     * span of 1200 gives 100, then 3.125, so a step count of 32 yields a ring of radius 100.
     */
    private void setCircleRadius() {
        if (mMapAdapter != null) {
            ILatLng leftLatLng = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng rightLatLng = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
            float pickUpRadius = MapUtils.calculateLineDistance(leftLatLng.getLat(), leftLatLng.getLng(), rightLatLng.getLat(), rightLatLng.getLng()) / 6 / 2;
            CIRCLE_RADIUS = pickUpRadius / 32;
        }
    }

    public void addUserLocationMarket(boolean isAnimateCameraToUser) {
        // Skipped only when both coordinates are 0, meaning no position is known yet.
        if (mUserLat != 0 || mUserLng != 0) {
            if (mMapAdapter != null) {
                updateUserLocatiomMarket(mMapAdapter.getLatLng(mUserLat / 1E06F, mUserLng / 1E06F));
                if (isAnimateCameraToUser) {
                    // The camera animation is posted with the value 300 as a delay rather than run
                    // right away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            animateCameraToUser(mUserLat / 1E06F, mUserLng / 1E06F);
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Stops both pulse rings before starting a new first ring, so no stale ring remains. It also
     * removes and destroys the old user marker so only one exists; the 0.5, 0.5 anchor centers the
     * icon on the point.
     */
    private void updateUserLocatiomMarket(ILatLng latLng) {
        if (mMapAdapter != null) {
            removeCircle();
            removeCircle2();
            addCircle(latLng);
            if (mUserPointMarker != null) {
                mUserPointMarker.remove();
                mUserPointMarker.destroy();
                mUserPointMarker = null;
            }
            mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f
                    , mMapAdapter.fromResource(R.drawable.walking_pet_end)
                    , latLng);
        }
    }

    /**
     * An empty or null list changes nothing. Otherwise the overlay is rebuilt from scratch, so
     * earlier clusters are dropped. The marker is placed at the last stored client position rather
     * than at mUserLat and mUserLng.
     */
    public void mapLoaded(List<BusinessInfoBean> result, int cityId, long categotyId, boolean isFirst) {
        this.mCityId = cityId;
        this.mCategoryId = categotyId;
        if (result != null && !result.isEmpty()) {
            initClusterOverlay();
            if (mClusterOverlay != null) {
                for (BusinessInfoBean bean : result) {
                    mClusterOverlay.addClusterItem(new ClusterItem(bean));
                }
                mClusterOverlay.assignClusters();
            }
            ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
            if (clientLatLng != null && mMapAdapter != null) {
                updateUserLocatiomMarket(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
            }
            // On the first load the user marker is drawn without moving the camera, and the
            // delayed move goes to the first business instead.
            if (isFirst) {
                addUserLocationMarket(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateCameraToShop();
                    }
                }, 300);
            }
        }
    }

    /**
     * Any previous overlay is released before a new one is built, so markers from earlier fetches
     * do not pile up. Nothing is created while the map adapter is not ready.
     */
    private void initClusterOverlay() {
        if (mMapAdapter != null) {
            if (mClusterOverlay != null) {
                mClusterOverlay.release();
                mClusterOverlay = null;
            }
            mClusterOverlay = new ClusterOverlay(mMapAdapter, ScreenUtils.dp2px(BaseApplication.app, 16),
                    getActivity());
            mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
                @Override
                public void onClick(IMarker marker, List<ClusterItem> clusterItems) {
                    if (clusterItems != null && !clusterItems.isEmpty()) {
                        mViewPager.setVisibility(View.VISIBLE);
                        mFilterLayout.setVisibility(View.GONE);
                        // A new adapter is built on each cluster tap; MyAdapter copies the items,
                        // so later changes to the cluster list do not affect the shown cards.
                        MyAdapter myAdapter = new MyAdapter(clusterItems);
                        mViewPager.setAdapter(myAdapter);
                        mViewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    private void animateCameraToShop() {
        // Needs a ready map and non-zero first-business coordinates; the camera goes to zoom 16
        // over 300, and clusters are reassigned when the move finishes.
        if (mMapAdapter != null && mFirstBusinessLat != 0 && mFirstBusinessLng != 0) {
            mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(mFirstBusinessLat / 1E06F, mFirstBusinessLng / 1E06F), 16, 300, new CancelableCallback() {
                @Override
                public void onFinish() {
                    mClusterOverlay.assignClusters();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void animateCameraToUser(double latitude, double longitude) {
        // Both coordinates must be non-zero here, while addUserLocationMarket needs only one.
        if (mMapAdapter != null && latitude != 0 && longitude != 0) {
            mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(latitude, longitude), 16, 300, new CancelableCallback() {
                @Override
                public void onFinish() {
                    // no overlay yet when no shops have been loaded
                    if (mClusterOverlay != null) {
                        mClusterOverlay.assignClusters();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void addCircle(ILatLng latLng) {
        if (mMapAdapter != null) {
            // The ring starts with radius 0 and full transparency. Its runner works on
            // AsyncExecutor, and every change it reports is applied inside runOnUiThread.
            final ICircle addCircle = mMapAdapter.addCircle(latLng, 0, 0,
                    0, Color.argb(0, 0, 74, 255));
            mAddCircleRunnable = new LocationAddCircleRunnable(addCircle);

            mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, final boolean isAddCircle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                // The fill fades as the ring grows: step 2 gives alpha 45 and step
                                // 30 gives alpha 3; step 0 keeps the transparent start color.
                                circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
                            }
                            circle.setCenter(latLng);
                            circle.setRadius(CIRCLE_RADIUS * count);
                            // When the runner signals it, a second ring is restarted at the same
                            // point, giving a staggered double pulse.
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
     * Works the same as addCircle but ignores isAddCircle2, so the second ring never starts a
     * third.
     */
    private void addCircle2(ILatLng latLng) {
        if (mMapAdapter != null) {
            final ICircle addCircle = mMapAdapter.addCircle(latLng, 0, 0,
                    0, Color.argb(0, 0, 74, 255));
            mAddCircleRunnable2 = new LocationAddCircleRunnable(addCircle);
            mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int count, final boolean isAddCircle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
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
     * Stopping and removing the ring is left to the runner; nothing happens if no ring was ever
     * started.
     */
    private void removeCircle() {
        if (mAddCircleRunnable != null) {
            mAddCircleRunnable.removeCircle();
        }
    }

    private void removeCircle2() {
        if (mAddCircleRunnable2 != null) {
            mAddCircleRunnable2.removeCircle();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mClusterOverlay != null) {
            mClusterOverlay.release();
        }
        removeCircle();
        removeCircle2();
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // mMap is null when the view was never created, so each lifecycle call to it is guarded.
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
     * One page per business in the tapped cluster, built from a private copy of the items; a null
     * list gives zero pages.
     */
    private class MyAdapter extends PagerAdapter {
        private List<ClusterItem> mDataList = new ArrayList<>();

        public MyAdapter(List<ClusterItem> data) {
            if (data != null) {
                this.mDataList.clear();
                this.mDataList.addAll(data);
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        /**
         * These hold the views of the most recently created page only, since each instantiateItem
         * call overwrites them. Each page's click handler captures its own bean instead.
         */
        private FrescoImageView mShopIcon;
        private TextView mName;
        private TextView mAddress;
        private TextView mDistance;
        private View mRootView;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = LayoutInflater.from(container.getContext()).inflate(R.layout.shop_map_list_item, container, false);
            mShopIcon = (FrescoImageView) root.findViewById(R.id.icon);
            mName = (TextView) root.findViewById(R.id.name);
            mAddress = (TextView) root.findViewById(R.id.address);
            mDistance = (TextView) root.findViewById(R.id.distance);
            mRootView= root.findViewById(R.id.root_layout);
            // The address may take the screen width minus 120dp and the name the screen width
            // minus 200dp; the card itself is set to the screen width minus 34dp.
            mAddress.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
            mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 200));
            final BusinessInfoBean bean = mDataList.get(position).getData();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
            layoutParams.width=ScreenUtils.getScreenWidth(getContext())-ScreenUtils.dp2px(getContext(), 34);
            mRootView.setLayoutParams(layoutParams);
            mName.setText(bean.name);
            mShopIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(bean.icon)));
            mDistance.setText(LocationUtils.covertSelfDistance(bean.distance));
            // An empty or null address is replaced by a fixed string.
            mAddress.setText(!TextUtils.isEmpty(bean.address) ? bean.address : PetStringUtil.getString(R.string.pet_text_632));
            mRootView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    //跳转到详情
                    ShopDetailActivity.launch(ShopListMapFragment.this.getActivity(),bean.id);
                }
            });
            // The inflated root is both added to the pager and returned as the page key, which
            // isViewFromObject matches by identity and destroyItem removes.
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


}

/*
 * Shows one shop on a map together with the user's position, and offers a title-bar action that
 * starts navigation to it. The business bean arrives as an intent extra and fills a summary card.
 * Once the map adapter is ready, the code configures it, draws the shop marker, moves the camera
 * to the shop and asks for the user's location. Each location result redraws a centred user marker
 * with two ripple circles, which are animated by background runnables and resized as the zoom
 * changes. Lifecycle callbacks are forwarded to the map object.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.petstar.ui.walk.LocationAddCircleRunnable;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.RoundCornerImageView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.java.UriUtils;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.callback.OnMarkerClickListener;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;

public class ShopDetailLocationActivity extends PetstarActivity {

    /**
     * Intent extra key shared by launch and onSafeCreate for the serialized shop bean.
     */
    private final static String BUSINESSINFO = "businessInfoBean";

    private Map mMap;
    /**
     * Stays null until the map's ready callback fires, so every method that draws on the map
     * checks it first.
     */
    private IMapAdapter mMapAdapter;
    private BusinessInfoBean mBusinessInfoBean;

    private IMarker mUserPointMarker;
    private IMarker mShopPointMarker;
    /**
     * False until the user taps the shop marker and never reset afterwards; it picks which of the
     * two shop descriptors is used.
     */
    private boolean isChoiceMarker;
    /**
     * Both shop descriptors are built together from one downloaded icon and then reused; while
     * both are null, the next shop-marker build downloads the icon first.
     */
    private IBitmapDescriptor mBitmapDescriptorUser;
    private IBitmapDescriptor mBitmapDescriptorUserChoice;
    /**
     * Radius added per ripple progress step, in the units returned by
     * MapUtils.calculateLineDistance; setCircleRadius recomputes it from the visible map width,
     * and each animation tick reads it afresh.
     */
    private float CIRCLE_RADIUS = 1.0f;
    /**
     * Screen width in pixels, used as the right edge when measuring the visible map span.
     */
    private int mScreenWidth;

    /**
     * Runnable that animates the first ripple circle; kept so the circle can be removed when the
     * user marker moves or the screen is released.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private LocationAddCircleRunnable mAddCircleRunnable2;

    /**
     * A null activity is ignored silently, so callers get no error when there is nothing to start
     * from.
     */
    public static void launch(Activity activity, BusinessInfoBean businessInfoBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopDetailLocationActivity.class);
            intent.putExtra(BUSINESSINFO, businessInfoBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The receiving side of launch: without a bean nothing on screen can be filled, so the
        // activity closes before any layout is set.
        mBusinessInfoBean = (BusinessInfoBean) getIntent().getSerializableExtra(BUSINESSINFO);
        if (mBusinessInfoBean == null) {
            finish();
        } else {
            setContentView(R.layout.activity_shop_detail_location);
            // The width is read before initMapView runs so that setCircleRadius has a right edge
            // to measure against on the first camera event.
            mScreenWidth = ScreenUtils.getScreenWidth(getContext());
            initTitleBar();
            initView();
            initMapView(savedInstanceState);
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_215));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        // The right title-bar action starts navigation and then records a statistics event.
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1030));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                navigation();
                UmengStatistics.addStatisticEvent(UmengStatistics.CITY_SERVICE_SHOP_DETAIL_NAVIGATION);
            }
        });
    }

    private void initView() {
        FrescoImageView mShopIcon = (FrescoImageView) findViewById(R.id.icon);
        TextView mName = (TextView) findViewById(R.id.name);
        TextView mAddress = (TextView) findViewById(R.id.address);
        TextView mDistance = (TextView) findViewById(R.id.distance);
        View mCardRootView = findViewById(R.id.root_layout);
        // Maximum widths are the screen width minus fixed dp margins, so long names or addresses
        // wrap or clip rather than push the card wider than the screen.
        mAddress.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 120));
        mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 200));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCardRootView.getLayoutParams();
        // The card spans the screen width minus 34dp, set in code so that it follows the device
        // width.
        layoutParams.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 34);
        mCardRootView.setLayoutParams(layoutParams);
        mName.setText(mBusinessInfoBean.name);
        mShopIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(mBusinessInfoBean.icon)));
        // The distance text is cleared and never filled here.
        mDistance.setText("");
        // An empty or null address shows a fallback resource string instead.
        mAddress.setText(TextUtils.isEmpty(mBusinessInfoBean.address) ? PetStringUtil.getString(R.string.pet_text_632) : mBusinessInfoBean.address);
    }

    private void initMapView(final Bundle savedInstanceState) {
        // When no location has been stored yet, the map is built around latitude 0 and longitude
        // 0; the camera later moves to the shop anyway.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        double latitude = clientLatLng == null ? 0f : clientLatLng.latitude;
        double longitude = clientLatLng == null ? 0f : clientLatLng.longitude;
        mMap = new Map(MapUtils.getMapAdapter(getContext(), latitude, longitude));
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.mapview);
        // The map view goes into the frame before onCreate receives the saved state, and the
        // adapter is only requested afterwards through the ready callback.
        frameLayout.addView(mMap.getMapView());
        mMap.onCreate(savedInstanceState);
        mMap.getMapAdapter(new OnMapReadyCallback() {
            @Override
            public void ready(IMapAdapter mapAdapter) {
                mMapAdapter = mapAdapter;
                mMapAdapter.setMapTextZIndex(2); // 设置地图文字在 marker 的上层显示
                mMapAdapter.setMyLocationEnabled(false); // 设置定位图层显示
                mMapAdapter.setMyLocationButtonEnabled(false); // 设置默认按钮
                mMapAdapter.setZoomControlsEnabled(false); // 设置缩放按钮
                mMapAdapter.setCompassEnabled(false); // 指南针
                mMapAdapter.setMyLocationType(1);
                mMapAdapter.setMapType(1); // 设置缺省的普通地图模式
                mMapAdapter.setAllGesturesEnabled(true); //设置所有手势
                mMapAdapter.setMapToolbarEnabled(false); //google 地图导航工具
                mMapAdapter.setScrollGesturesEnabled(true); //设置地图滚动手势
                mMapAdapter.setTiltGesturesEnabled(true); //地图倾斜手势
                mMapAdapter.setZoomGesturesEnabled(true); //地图缩放手势
                // Recomputes the ripple step whenever the zoom changes noticeably, so ripples keep
                // a similar size on screen.
                mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
                    // Zoom level at the last recompute; 0 means no camera change has finished yet.
                    private float mLastLevel;

                    @Override
                    public void onCameraChange(ICameraPosition iCameraPosition) {

                    }

                    @Override
                    public void onCameraChangeFinish(ICameraPosition iCameraPosition) {
                        float leveltemp = iCameraPosition.getZoom();
                        // After the first recompute, only a change larger than 0.3 zoom levels
                        // triggers a new one: from 15.0, a finish at 15.2 is skipped, while 15.5
                        // recomputes and stores 15.5.
                        if (mLastLevel > 0) {
                            float zoom = Math.abs(mLastLevel - leveltemp);
                            if (zoom > 0.3) {
                                setCircleRadius();
                                mLastLevel = leveltemp;
                            }
                        }
                        // First finish, while the stored level is still 0: compute the radius once
                        // and store the level. If the zoom itself reads 0, the level stays 0 and
                        // every finish recomputes.
                        if (mLastLevel == 0) {
                            setCircleRadius();
                            mLastLevel = leveltemp;
                        }
                    }
                });
                mMapAdapter.setOnMarkerClickListener(new OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(IMarker iMarker) {
                        // Only the marker tagged "shop" in addShopMarker reacts. The first tap
                        // rebuilds it with the larger chosen icon, and later taps do nothing
                        // because the flag stays true.
                        if ("shop".equals(iMarker.getObject())) {
                            if (!isChoiceMarker) {
                                isChoiceMarker = true;
                                updateShopMarker();
                            }
                        }
                        return false;
                    }
                });
                // This order matters: the location button is wired, the shop marker is drawn and
                // the camera moves to the shop, and only then is a location requested; its result
                // returns through onGetClientLocation.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setListener();
                        updateShopMarker(); //点坐落的marker
                        getLocationModule().getClientLocation(false, false, true);
                    }
                });
            }
        });

    }

    /**
     * The locate-me button moves the camera to the last stored position. Without one, it sends the
     * user to the GPS settings when GPS is off, or shows a toast when GPS is on.
     */
    private void setListener() {
        View locationMeView = findViewById(R.id.location_me);
        locationMeView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                if (clientLatLng != null) {
                    animateCameraToUser(clientLatLng);
                } else {
                    if (!DeviceUtils.isOpenGPS(getContext())) {
                        getDialogModule().showTwoButtonDialog(null,
                                PetStringUtil.getString(R.string.pet_text_995),
                                PetStringUtil.getString(R.string.pet_text_195),
                                PetStringUtil.getString(R.string.pet_text_802),
                                false,
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // If no activity on the device can handle the GPS-settings
                                        // intent, the dialog is closed and a long toast is shown
                                        // instead.
                                        Intent GPSIntent = IntentUtils.openGPS();
                                        if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                            startActivity(GPSIntent);
                                        } else {
                                            getDialogModule().dismissDialog();
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                        }
                                    }
                                },
                                null);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
                    }
                }
            }
        });
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean fromCache) {
        // Each location delivery, whether cached or fresh, redraws the user marker and restarts
        // its ripple.
        addUserLocationMarket(clientLatLng);
    }

    @Override
    public void onGetClientLocationError(ClientException error) {
        // A LocationAccessException leads to a dialog. Any other failure only shows a toast
        // through the application context.
        if (error instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location),
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    /**
     * 根据比例尺,设置半径与地图比例大小的系数
     */
    private void setCircleRadius() {
        if (mMapAdapter != null) {
            // Measures the top screen edge from pixel 0 to mScreenWidth in map coordinates. With
            // that span at 1920, the step becomes 1920 / 6 / 2 / 32 = 5, so a ripple at progress
            // 32 reaches 160, a twelfth of the span.
            ILatLng latLngLeft = mMapAdapter.fromScreenLocation(new Point(0, 0));
            ILatLng latLngRight = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
            float length = MapUtils.calculateLineDistance(latLngLeft.getLat(), latLngLeft.getLng(), latLngRight.getLat(), latLngRight.getLng());
            CIRCLE_RADIUS = (length / 6.0f) / 2.0f / 32.0f;
        }
    }

    /**
     * 增加marker
     *
     * @param clientLatLng
     */
    public void addUserLocationMarket(final ClientLatLng clientLatLng) {
        // Does nothing before the map is ready or without a position, so an early location result
        // draws no marker.
        if (mMapAdapter != null && clientLatLng != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hops to the UI thread because location results may arrive off it, and map
                    // objects are changed on the UI thread throughout this class.
                    updateUserLocatiomMarket(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
                }
            });
        }
    }

    /**
     * 根据对当前坐标的判断,更新 marker
     *
     * @param latLng
     */
    private void updateUserLocatiomMarket(ILatLng latLng) {
        if (mMapAdapter != null) {
            // Both ripple animations are stopped before a new one starts, so moving the user never
            // leaves stale circles or two runnables driving one spot.
            removeCircle();
            removeCircle2();
            addCircle(latLng);     //更新前,将之前的半径清除,增加新的半径 绘制水波纹
            // The previous user marker is removed and destroyed before a new one is added, so at
            // most one user marker is on the map.
            if (mUserPointMarker != null) {
                mUserPointMarker.remove();
                mUserPointMarker.destroy();
                mUserPointMarker = null;
            }
            // The user marker uses anchor (0.5, 0.5), while the shop marker uses (0.5, 1.0).
            mUserPointMarker = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_end), latLng);
        }
    }

    private void updateShopMarker() {
        // The old shop marker is dropped so that a rebuild, for example after the chosen flag
        // flips, leaves only one shop marker.
        if (mShopPointMarker != null) {
            mShopPointMarker.remove();
            mShopPointMarker.destroy();
            mShopPointMarker = null;
        }
        addShopMarker();
        // The camera move is passed to runOnUiThread with a 300 argument, so it is not run inline
        // right after the marker is added.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateCameraToShop();
            }
        }, 300);
    }

    private void addShopMarker() {
        if (mMapAdapter != null) {
            // On the first build, the icon is downloaded as a circular bitmap and the marker is
            // added in the callback. A failed download still produces a marker, using the default
            // failure image.
            if (mBitmapDescriptorUser == null && mBitmapDescriptorUserChoice == null) {
                //创建图标
                registController(PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(),
                        UriUtils.parseUri(ImageDisplayer.getS60PicUrl(mBusinessInfoBean.icon)).toString(),
                        new Listener<Bitmap>() {
                            @Override
                            public void onNext(Controller controller, Bitmap result) {
                                mBitmapDescriptorUser = getBitmapDes(result, false);
                                mBitmapDescriptorUserChoice = getBitmapDes(result, true);
                                // isChoiceMarker is read when the callback runs, not when the
                                // download started, so a tap during the download is reflected.
                                mShopPointMarker =
                                        mMapAdapter.addMarker(0.5f, 1.0f, isChoiceMarker ? mBitmapDescriptorUserChoice : mBitmapDescriptorUser,
                                                mMapAdapter.getLatLng(mBusinessInfoBean.getLat(), mBusinessInfoBean.getLng()));
                                // The "shop" tag is what onMarkerClick checks to tell this marker
                                // apart from the user marker.
                                mShopPointMarker.setObject("shop");
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                mBitmapDescriptorUser = getBitmapDes(null, false);
                                mBitmapDescriptorUserChoice = getBitmapDes(null, true);
                                mShopPointMarker =
                                        mMapAdapter.addMarker(0.5f, 1.0f, isChoiceMarker ? mBitmapDescriptorUserChoice : mBitmapDescriptorUser,
                                                mMapAdapter.getLatLng(mBusinessInfoBean.getLat(), mBusinessInfoBean.getLng()));
                                mShopPointMarker.setObject("shop");
                            }
                        }));
            } else {
                // Reuses the cached descriptors, so a rebuild after a tap shows the chosen icon at
                // once, with no second download.
                mShopPointMarker = mMapAdapter.addMarker(0.5f, 1.0f, isChoiceMarker ? mBitmapDescriptorUserChoice : mBitmapDescriptorUser,
                        mMapAdapter.getLatLng(mBusinessInfoBean.getLat(), mBusinessInfoBean.getLng()));
                mShopPointMarker.setObject("shop");
            }
        }
    }

    /**
     * Inflates a marker layout from the application context, places the bitmap, or the failure
     * drawable when it is null, in its icon view, and turns the view into a map descriptor of a
     * fixed size. Returns null before the map is ready.
     */
    private IBitmapDescriptor getBitmapDes(Bitmap bitmap, boolean isChoiceMarker) {
        if (mMapAdapter != null) {
            // The normal icon is 35x40dp. The chosen one uses the larger layout at 45x52dp, so a
            // tapped shop marker stands out.
            int width = ScreenUtils.dp2px(getContext(), 35);
            int height = ScreenUtils.dp2px(getContext(), 40);
            View view;
            if (isChoiceMarker) {
                view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay_big, null);
                width = ScreenUtils.dp2px(getContext(), 45);
                height = ScreenUtils.dp2px(getContext(), 52);
            } else {
                view = LayoutInflater.from(BaseApplication.app).inflate(R.layout.walk_pet_cluster_overlay, null);
            }
            if (bitmap == null) {
                RoundCornerImageView roundCornerImageView = (RoundCornerImageView) view.findViewById(R.id.icon);
                roundCornerImageView.setImageDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.ic_shop_fail_default));
            } else {
                RoundCornerImageView roundCornerImageView = (RoundCornerImageView) view.findViewById(R.id.icon);
                roundCornerImageView.setImageDrawable(new BitmapDrawable(bitmap));
            }
            return mMapAdapter.fromView(view, width, height);
        }
        return null;
    }

    /**
     * 以动画的形式 改变地图经纬度
     */
    private void animateCameraToShop() {
        if (mMapAdapter != null) {
            // Zoom level 15 with a 300 animation value; animateCameraToUser uses the same pair, so
            // both targets are framed alike.
            float zoom = 15;
            mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(mBusinessInfoBean.getLat(), mBusinessInfoBean.getLng()), zoom, 300, null);
        }
    }

    /**
     * 以动画的形式 改变地图经纬度
     *
     * @param clientLatLng
     */
    private void animateCameraToUser(ClientLatLng clientLatLng) {
        if (mMapAdapter != null && clientLatLng != null) {
            mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude), 15, 300, null);
        }
    }

    /**
     * Starts the first ripple: a circle with radius 0 and fully transparent fill, grown by a
     * LocationAddCircleRunnable that runs on the AsyncExecutor and reports progress through
     * onNext.
     */
    private void addCircle(final ILatLng latLng) {
        if (mMapAdapter != null) {
            ICircle circle = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(0, 0, 74, 255));
            mAddCircleRunnable = new LocationAddCircleRunnable(circle);
            mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle, final int progress, final boolean needAddCircle) {
                    // onNext comes from the executor's thread, so circle changes are posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fill alpha fades as the ripple grows: progress 1 gives (31 * 3) / 2
                            // = 46, progress 10 gives 33, progress 32 gives 0. At progress 0 the
                            // initial transparent fill is kept.
                            if (progress > 0) {
                                circle.setFillColor(Color.argb(((32 - progress) * 3) / 2, 0, 74, 255));
                            }
                            circle.setCenter(latLng);
                            // The radius scales with the latest CIRCLE_RADIUS, so a zoom change
                            // during the animation applies from the next tick.
                            circle.setRadius(CIRCLE_RADIUS * progress);
                            // When the runnable asks for it, any running second ripple is stopped
                            // and a new one starts at the same point, giving the overlapping wave
                            // effect.
                            if (needAddCircle) {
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
     * The second ripple repeats the first one's growth and fade but never spawns a further circle.
     */
    private void addCircle2(final ILatLng latLng) {
        if (mMapAdapter != null) {
            ICircle circle2 = mMapAdapter.addCircle(latLng, 0, 0, 0, Color.argb(0, 0, 74, 255));
            mAddCircleRunnable2 = new LocationAddCircleRunnable(circle2);
            mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
                @Override
                public void onNext(final ICircle circle2, final int progress, final boolean needAddCricle2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress > 0) {
                                circle2.setFillColor(Color.argb(((32 - progress) * 3) / 2, 0, 74, 255));
                            }
                            circle2.setCenter(latLng);
                            circle2.setRadius(CIRCLE_RADIUS * progress);
                        }
                    });
                }
            });
            AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
        }
    }

    /**
     * Null until the first ripple is created, so calling this before any location arrives is a
     * no-op.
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
        removeCircle();
        removeCircle2();
    }

    /**
     * Starts navigation from the last stored location to the shop. Without a location, the GPS-off
     * and GPS-on cases are handled as for the locate-me button, but the final toast uses a
     * different message.
     */
    private void navigation() {
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            NavigationUtils.navigation(getActivity(), clientLocation, mBusinessInfoBean);
        } else {
            if (!DeviceUtils.isOpenGPS(getContext())) {
                getDialogModule().showTwoButtonDialog(null,
                        PetStringUtil.getString(R.string.pet_text_995),
                        PetStringUtil.getString(R.string.pet_text_195),
                        PetStringUtil.getString(R.string.pet_text_802),
                        false,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent GPSIntent = IntentUtils.openGPS();
                                if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                    startActivity(GPSIntent);
                                } else {
                                    getDialogModule().dismissDialog();
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                }
                            }
                        },
                        null);
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_189));
            }
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        if (mMap != null) {
            mMap.onResume();
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        if (mMap != null) {
            mMap.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            // Lets the map keep its own state in the same bundle that onSafeCreate later passes to
            // mMap.onCreate.
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
    if (mMap != null) {
        mMap.onDestroy();
        }
    }
}

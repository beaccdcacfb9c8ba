/*
 * Shows a LocationBean's address as a labelled marker on a map, marks the device's own position
 * with a second marker, and offers a title-bar action that starts navigation. The bean comes from
 * the fragment arguments, and without it the host activity is finished. Map setup is asynchronous:
 * mMapAdapter stays null until the ready callback runs, so later uses check it first. The Map
 * object receives the fragment's create, resume, pause, destroy, save-state and low-memory calls,
 * and the address marker bitmap is recycled on release.
 */
package callara.client.android.petstar.ui.location;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.LocationBean;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.uilibrary.publicview.LocationMarkerView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.marker.IMarker;

public class ShowLocationMapFragment extends PetstarFragment {

    private View mFragmentView;
    private Map mMap;
    /**
     * Null until the map's ready callback assigns it; every method that uses it after setup checks
     * it first.
     */
    public IMapAdapter mMapAdapter;
    private LocationBean mLocationBean;
    private IMarker mLocationMarker;
    /**
     * Set when the locate button starts a camera move; the next finished camera change clears it
     * and uses it to pick the button icon.
     */
    private boolean moveToLocationing;
    private ImageView mRequestLocaltion;
    /**
     * Bitmap rendered from the address marker view, kept so that onSafeRelease can recycle it.
     */
    private Bitmap mLocationMarkerBitmap;

    public static ShowLocationMapFragment newInstance() {
        return new ShowLocationMapFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_show_location, container, false);
        return mFragmentView;
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLocationBean = (LocationBean)bundle.getSerializable("location");
        }
        if (mLocationBean == null) {
            getActivity().finish();
        } else {
            initTitleBar();
            initView();
            initMapView(view, savedInstanceState);
        }
    }

    private void initView() {
        mRequestLocaltion = (ImageView) mFragmentView.findViewById(R.id.request_location);
        mRequestLocaltion.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Centres the camera on the last stored device position at zoom 14. Nothing
                // happens if no position is stored or the map is not ready yet.
                ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                if (clientLatLng != null && mMapAdapter != null) {
                    moveToLocationing = true;
                    mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude), 14, 300, null);
                }
            }
        });
    }

    private void initMapView(View view, Bundle bundle) {
        // The adapter is created centred on the last stored device position, or on 0,0 when none
        // exists; the ready callback then moves the camera to the target.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        double lat = clientLatLng == null ? 0 : clientLatLng.latitude;
        double lng = clientLatLng == null ? 0 : clientLatLng.longitude;
        mMap = new Map(MapUtils.getMapAdapter(getContext(), lat, lng));
        FrameLayout mapView = (FrameLayout)view.findViewById(R.id.mapview);
        // The map view is added to the layout and given onCreate with the saved state before the
        // adapter is requested.
        mapView.addView(mMap.getMapView());
        mMap.onCreate(bundle);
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

                mMapAdapter.setOnCameraChangeListener(mOnCameraChangeListener);

                // The address label is drawn into a bitmap and anchored at its centre (0.5, 0.5)
                // on the target coordinates; the camera then zooms to 14 on that point.
                LocationMarkerView markerView = new LocationMarkerView(getContext());
                markerView.setAddress(mLocationBean.address);
                mLocationMarkerBitmap = markerView.getBitmap();
                mMapAdapter.addMarker(
                        0.5f, 0.5f, mMapAdapter.fromBitmap(mLocationMarkerBitmap),
                        mMapAdapter.getLatLng(mLocationBean.lat, mLocationBean.lng));
                mMapAdapter.animateCameraAndzoomTo(mMapAdapter.getLatLng(mLocationBean.lat, mLocationBean.lng), 14, 300, null);
                // The device location is requested only once the map is ready, so
                // onGetClientLocation always finds a non-null adapter.
                getLocationModule().getClientLocation(false, false, true);
            }
        });
    }

    /**
     * Each location fix moves the device marker, or creates it on the first fix.
     */
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean allowCache) {
        refreshLocationMarker(clientLatLng);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // A LocationAccessException gets a one-button dialog; any other failure only shows a
        // toast.
        if (e instanceof LocationAccessException) {
            getDialogModule().showOneButtonDialog(
                    PetStringUtil.getString(R.string.not_access_location),
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    private OnCameraChangeListener mOnCameraChangeListener = new OnCameraChangeListener() {
        @Override
        public void onCameraChange(ICameraPosition position) {

        }

        @Override
        public void onCameraChangeFinish(ICameraPosition position) {
            if (position != null) {
                if (moveToLocationing) {
                    moveToLocationing = false;
                    mRequestLocaltion.setImageResource(R.drawable.location_gps_requested);
                } else {
                    mRequestLocaltion.setImageResource(R.drawable.location_gps_request);
                }
            }
        }
    };

    /**
     * Keeps a single device marker: it is created on the first call and moved on later calls.
     * Calls that arrive before the map is ready are ignored.
     */
    private void refreshLocationMarker(ClientLatLng clientLatLng) {
        if (mMapAdapter != null) {
            if (mLocationMarker == null) {
                mLocationMarker = mMapAdapter.addMarker(0.5f, 0.5f,
                        mMapAdapter.fromResource(R.drawable.location_marker),
                        mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
            } else {
                mLocationMarker.setPosition(mMapAdapter.getLatLng(clientLatLng.latitude, clientLatLng.longitude));
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) mFragmentView.findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_281));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1030));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getActivity().finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Navigation needs a stored device location as its start; without one, only a
                // toast is shown.
                ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                if (clientLocation != null) {
                    NavigationUtils.navigation(getActivity(), clientLocation, mLocationBean);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_189));
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMap != null) {
            mMap.onSaveInstanceState(outState);
        }
    }

    /**
     * Each resume after the map is ready recentres the camera on the target, which undoes any
     * panning done before the pause.
     */
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mMap != null) {
            mMap.onResume();
        }
        if (mMapAdapter != null) {
            mMapAdapter.animateCamera(mMapAdapter.getLatLng(mLocationBean.lat, mLocationBean.lng));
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
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

    /**
     * The bitmap is recycled only if it exists and has not been recycled yet; System.gc then only
     * requests a collection.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mLocationMarkerBitmap != null && !mLocationMarkerBitmap.isRecycled()) {
            mLocationMarkerBitmap.recycle();
        }
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMap != null) {
            mMap.onLowMemory();
        }
    }
}

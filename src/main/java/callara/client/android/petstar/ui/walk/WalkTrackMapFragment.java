/*
 * Shows a finished or ongoing walk's route on a map and, in finish mode, turns it into a saved
 * screenshot. The map is centred on the last known location, and once its adapter is ready and the
 * map has loaded, the launch flag picks the path. In finish mode it draws the track and start/end
 * markers, reverse-geocodes the walk's point into WalkBean.address, and then screenshots, crops
 * and saves the map as a PNG whose path goes to the activity's stopWalk. Otherwise it asks the
 * activity for walk info. Map lifecycle calls are forwarded from the fragment's own lifecycle.
 */
package callara.client.android.petstar.ui.walk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.services.geocoder.RegeocodeAddress;

import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.CancelableCallback;
import dravidor.client.android.map.callback.OnMapLoadedListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.callback.OnMapScreenShotListener;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.polyline.IPolyline;

public class WalkTrackMapFragment extends PetstarFragment {

    /**
     * Set from the "is_to_finish" argument; it decides whether map loading starts the finish flow
     * and whether drawing ends in a screenshot.
     */
    private boolean mIsLaunchToFinish;

    private Map mMap;
    private IMapAdapter mMapAdapter;
    private View mEntertainMode;

    /**
     * Created once and then moved on later calls, so repeated setPolyline calls update the same
     * markers and line instead of adding new ones.
     */
    private IMarker mMarkerStart;
    private IMarker mMarkerEnd;
    private IPolyline mPolyline;

    /**
     * The flag is kept in the arguments Bundle so it survives fragment recreation;
     * onSafeViewCreated reads it with getArguments, so the fragment has to be built here.
     */
    public static WalkTrackMapFragment newInstance(boolean isLaunchToFinish) {
        WalkTrackMapFragment fragment = new WalkTrackMapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_to_finish", isLaunchToFinish);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk_track_map,container,false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        mIsLaunchToFinish = getArguments().getBoolean("is_to_finish");
        initMapView(view,savedInstanceState);
        mEntertainMode = view.findViewById(R.id.entertain_mode);
        mEntertainMode.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ((WalkTrackActivity) getActivity()).switchToWalkingAmusementFragment();
            }
        });
    }

    private void initMapView(View view, Bundle savedInstanceState) {
        double latitude = 0;
        double longitude = 0;
        // With no stored location, the map starts at latitude 0, longitude 0.
        ClientLatLng lastLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        latitude = lastLatLng == null ? 0 : lastLatLng.latitude;
        longitude = lastLatLng == null ? 0 : lastLatLng.longitude;
        mMap = new Map(MapUtils.getMapAdapter(getContext(), latitude, longitude));
        ((FrameLayout)view.findViewById(R.id.mapview)).addView(mMap.getMapView());
        // Saved state is handed to the map before requesting its adapter.
        mMap.onCreate(savedInstanceState);
        // The adapter arrives in a callback; until then mMapAdapter is null, which setPolyline and
        // getMapScreenShot check for.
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

                // Drawing waits until the map has loaded. In finish mode the address request runs
                // alongside drawing and only writes into the WalkBean.
                mMapAdapter.setOnMapLoadedListener(new OnMapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        if (mIsLaunchToFinish){
                            setPolyline();
                            requestAddress();
                        }else {
                            ((WalkTrackActivity) getActivity()).getWalkInfo(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reverse-geocodes the WalkBean's getLatLogPoint; the result goes into mWalkBean.address only
     * when it is non-empty, and nothing on screen changes.
     */
    private void requestAddress() {
        final WalkBean mWalkBean = ((WalkTrackActivity) getActivity()).getWalkBean();
        if (mWalkBean != null){
            BusinessControllers.getInstance().getRegeocodeAddress(getLoginAccount(), mWalkBean.getLatLogPoint().getLatitude(), mWalkBean.getLatLogPoint().getLongitude(),
                    new Listener<RegeocodeAddress>() {
                        @Override
                        public void onNext(Controller controller, RegeocodeAddress regeocodeAddress) {
                            // Builds city plus district, then adds the part of the formatted
                            // address after that prefix. For example, city "A", district "B" and
                            // formatted "XAB12" give indexOf 1 and "AB" + "12" = "AB12". If the
                            // prefix is absent, the whole formatted address is appended; with no
                            // city the prefix is empty, indexOf returns 0, and the whole formatted
                            // address is used.
                            String addressString = "";
                            if (!TextUtils.isEmpty(regeocodeAddress.getCity())) {
                                addressString = regeocodeAddress.getCity();
                                if (!TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
                                    addressString = addressString + regeocodeAddress.getDistrict();
                                }
                            }
                            if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                                int indexOf = regeocodeAddress.getFormatAddress().indexOf(addressString);
                                if (indexOf != -1) {
                                    addressString = addressString + regeocodeAddress.getFormatAddress().substring(indexOf +
                                            addressString.length(), regeocodeAddress.getFormatAddress().length());
                                } else {
                                    addressString = addressString + regeocodeAddress.getFormatAddress();
                                }
                            }
                            // An empty result keeps whatever address the bean already had.
                            if (!TextUtils.isEmpty(addressString)){
                                mWalkBean.address = addressString;
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing before the map adapter is ready or when the activity has no WalkBean; the
     * entertainment-mode button appears only when the walk has photos.
     */
    public void setPolyline(){
        if (mMapAdapter != null){
            WalkBean mWalkBean = ((WalkTrackActivity) getActivity()).getWalkBean();
            if (mWalkBean != null){
                if (!mWalkBean.getImageUrls().isEmpty()){
                    mEntertainMode.setVisibility(View.VISIBLE);
                }
                final List<TrackLocationBean> trackList = mWalkBean.getTrackLocationList();
                if (!trackList.isEmpty()){
                    // Track points are converted in their recorded order, so the first one gets
                    // the start marker and the last one the end marker.
                    final List<ILatLng> trackListSource = new ArrayList<>();
                    for (TrackLocationBean trackLocationBean : trackList){
                        ILatLng trackLatLng = mMapAdapter.getLatLng(trackLocationBean.lat,trackLocationBean.lng);
                        trackListSource.add(trackLatLng);
                    }
                    // The camera fits every track point with 48dp padding, and the markers and
                    // line are drawn only once that animation finishes. In finish mode, both
                    // finishing and cancelling lead to a screenshot, so stopWalk is reached either
                    // way.
                    mMapAdapter.animateCamera(trackListSource, ScreenUtils.dp2px(getContext(), 48), new CancelableCallback() {
                        @Override
                        public void onFinish() {
                            if (mMarkerStart == null){
                                mMarkerStart = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_start), trackListSource.get(0));
                            }else {
                                mMarkerStart.setPosition(trackListSource.get(0));
                            }
                            if (mPolyline == null){
                                // Drawn in an opaque blue, RGB 87, 136, 254.
                                mPolyline = mMapAdapter.addPolyline(8, true,
                                        Color.argb(255, 87, 136, 254));
                            }
                            // The points are replaced on each call, so a reused polyline shows
                            // only the latest track.
                            mPolyline.setPoints(trackListSource);
                            if (mMarkerEnd == null){
                                mMarkerEnd = mMapAdapter.addMarker(0.5f, 0.5f, mMapAdapter.fromResource(R.drawable.walking_pet_end), trackListSource.get(trackListSource.size() - 1));
                            }else {
                                mMarkerEnd.setPosition(trackListSource.get(trackListSource.size() - 1));
                            }
                            if (mIsLaunchToFinish){
                                getMapScreenShot();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (mIsLaunchToFinish){
                                getMapScreenShot();
                            }
                        }
                    });
                }else if (mIsLaunchToFinish){
                    getMapScreenShot();
                }
            }
        }
    }

    /**
     * Either listener overload may deliver the image. The isShot flag makes mapScreenShot run at
     * most once per request, and nothing happens if the activity is already destroyed.
     */
    public void getMapScreenShot(){
        if (mMapAdapter != null){
            mMapAdapter.getMapScreenShot(new OnMapScreenShotListener() {
                // Only the first delivered screenshot is handled
                boolean isShot = false;
                @Override
                public void onMapScreenShot(Bitmap bitmap) {
                    if (!((WalkTrackActivity) getActivity()).isDestroyedActivity()){
                        if (!isShot){
                            isShot = true;
                            mapScreenShot(bitmap);
                        }
                    }
                }

                @Override
                public void onMapScreenShot(Bitmap bitmap, int i) {
                    if (!((WalkTrackActivity) getActivity()).isDestroyedActivity()){
                        if (!isShot){
                            isShot = true;
                            mapScreenShot(bitmap);
                        }
                    }
                }
            });
        }
    }

    /**
     * A null bitmap still ends the walk, with no image path. Otherwise the image is cropped and
     * saved, and saveScreenShot's path, or null on failure, goes to stopWalk.
     */
    private void mapScreenShot(Bitmap bitmap) {
        if (bitmap == null) {
            ((WalkTrackActivity) getActivity()).stopWalk(null);
        } else {
            // The crop amount is half the difference between height and width, e.g. 1080 wide by
            // 1920 high gives |1920 - 1080| / 2 = 420.
            int pw = bitmap.getWidth();
            int ph = bitmap.getHeight();
            ((WalkTrackActivity) getActivity()).stopWalk(saveScreenShot(BitmapUtils.cropPictureHeightWithWidth(bitmap, Math.abs(ph - pw) / 2)));
        }
    }

    private String saveScreenShot(Bitmap bitmap){
        if (bitmap != null){
            try{
                // Named by local time to the second in yyyyMMddHHmmss form, 14 digits plus .png,
                // inside the account's walk-pet cache directory.
                String timestamp = new SimpleDateFormat("yyyyMMddHHmmss") .format(new Date());
                File file = new File(getLoginAccount().getFileStoreManager().getWalkPetCacheDir(), timestamp + ".png");
                BitmapUtils.saveBitmap(file, bitmap);
                return file.getAbsolutePath();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The map needs these lifecycle calls forwarded; the null check covers calls made before
     * onSafeViewCreated has created the map.
     */
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mMap != null){
            mMap.onResume();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mMap != null){
            mMap.onPause();
        }
    }

    /**
     * Lets the map store its own state into the same Bundle that onCreate receives later.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMap != null){
            mMap.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mMap != null){
            mMap.onDestroy();
        }
    }
}

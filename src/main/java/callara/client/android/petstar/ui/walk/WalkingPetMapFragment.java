/*
 * Shows a pet walk on a map: the recorded track as a polyline, start and end markers, and pulsing
 * circles at the latest point. The map adapter comes from an asynchronous ready callback, and
 * every drawing method does nothing until that callback has stored it. `updataView` draws from the
 * activity's cached walk, while `addCircle` and `addCircle2` hand animation steps from background
 * runnables back to the UI thread. `CIRCLE_RADIUS` is shared by the zoom listener, the locate
 * button and both circle animations. The fragment's lifecycle callbacks are forwarded to the map
 * view.
 */
package callara.client.android.petstar.ui.walk;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.map.IMapAdapter;
import dravidor.client.android.map.Map;
import dravidor.client.android.map.MapUtils;
import dravidor.client.android.map.callback.OnCameraChangeListener;
import dravidor.client.android.map.callback.OnMapReadyCallback;
import dravidor.client.android.map.cameraposition.ICameraPosition;
import dravidor.client.android.map.circle.ICircle;
import dravidor.client.android.map.descriptor.IBitmapDescriptor;
import dravidor.client.android.map.latlng.ILatLng;
import dravidor.client.android.map.marker.IMarker;
import dravidor.client.android.map.polyline.IPolyline;

public class WalkingPetMapFragment extends PetstarFragment {
	/**
	 * Metres per animation step. The locate button resets it to 1, and `setCircleRadius`
	 * recomputes it when the zoom changes.
	 */
	private float CIRCLE_RADIUS = 1;

	private IMapAdapter mMapAdapter;
	/**
	 * The two circle animations currently running. Each one is stopped through `removeCircle` or
	 * `removeCircle2` before it is replaced or the fragment is released.
	 */
	private LocationAddCircleRunnable mAddCircleRunnable, mAddCircleRunnable2;

	private int mScreenWidth;
	private IPolyline mPolyline;

	public IMarker mMarkerEnd;
	private IMarker mMarkerStart;
	public IBitmapDescriptor mBitmapDescriptorStart;
	public IBitmapDescriptor mBitmapDescriptorEnd;
	private Map mMap;
	private View mGotoAmusementView;

	public static WalkingPetMapFragment newInstance() {
		return new WalkingPetMapFragment();
	}

	@Override
	@Nullable
	public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_walking_map, container, false);
	}

	@Override
	public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onSafeViewCreated(view, savedInstanceState);
		initMapView(view, savedInstanceState);
		mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
		WalkBean walkPetCacheBean = ((WalkingPetActivity) getActivity()).getWalkPetCacheBean();
		updataView(walkPetCacheBean);
		View locationMeView = view.findViewById(R.id.location_me);
		locationMeView.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				// Resets the step radius before re-centring, so the pulse starts small until the
				// next zoom change recomputes it.
				CIRCLE_RADIUS = 1;
				initUserLocationMarket(true);
			}
		});
		mGotoAmusementView = view.findViewById(R.id.entertain_mode);
		// The entertainment-mode button starts hidden unless the cached walk already has images.
		// `showGotoAmusementView` can reveal it later.
		if (walkPetCacheBean != null && !walkPetCacheBean.getImageUrls().isEmpty()) {
			mGotoAmusementView.setVisibility(View.VISIBLE);
		}
		mGotoAmusementView.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				((WalkingPetActivity) getActivity()).switchToWalkingAmusementFragment();
			}
		});
	}
	
	public void showGotoAmusementView() {
		mGotoAmusementView.setVisibility(View.VISIBLE);
		mGotoAmusementView.startAnimation(((WalkingPetActivity) getActivity()).createTranslationAnimation(1.0f, 0.0f, 0.0f, 0.0f));
	}

	private void initMapView(View view, Bundle savedInstanceState) {
		// Without a last known location, the map is created centred on 0,0. The ready callback
		// then moves the camera if a location becomes available.
		ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
		double latitude = clientLatLng == null ? 0 : clientLatLng.latitude;
		double longitude = clientLatLng == null ? 0 : clientLatLng.longitude;

		dravidor.client.android.map.IMapViewAdapter mapAdapter = MapUtils.getMapAdapter(getContext(), latitude, longitude);
		mMap = new Map(mapAdapter);
		FrameLayout mapLayout = (FrameLayout) view.findViewById(R.id.mapview);
		mapLayout.addView(mMap.getMapView());
		// The map view must receive `onCreate` before it is used. The later lifecycle overrides
		// forward resume, pause, save and destroy in the same way.
		mMap.onCreate(savedInstanceState);

		mMap.getMapAdapter(new OnMapReadyCallback() {
			@Override
			public void ready(IMapAdapter mapAdapter) {
				mMapAdapter = mapAdapter;
				mMapAdapter.setMapTextZIndex(2);
				mMapAdapter.setMyLocationEnabled(false);// 设置定位图层是否可见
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
				mBitmapDescriptorStart = mMapAdapter.fromResource(R.drawable.walking_pet_start);
				mBitmapDescriptorEnd = mMapAdapter.fromResource(R.drawable.walking_pet_end);
				mMapAdapter.setOnCameraChangeListener(new OnCameraChangeListener() {
					// Starts at 0, so the first finished camera move only records the zoom without
					// recomputing the radius.
					public float mLastZoom;

					@Override
					public void onCameraChange(ICameraPosition cameraPosition) {
					}

					@Override
					public void onCameraChangeFinish(ICameraPosition cameraPosition) {
						if (cameraPosition != null) {
							LogUtils.i("onCameraChangeFinish", "" + cameraPosition.getZoom());
							float ZoomDiff = Math.abs(mLastZoom - cameraPosition.getZoom());
							// Ignores small zoom jitter. For example, a change from 16.0 to 16.2
							// keeps the radius, while 16.0 to 16.5 recomputes it.
							if (mLastZoom > 0 && ZoomDiff > 0.3) {
								setCircleRadius();
							}
							mLastZoom = cameraPosition.getZoom();
						}
					}
				});
				// Centres on the user without recording a location, then redraws the track now
				// that the adapter is set.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initUserLocationMarket(false);
						updataView(((WalkingPetActivity) getActivity()).getWalkPetCacheBean());
					}
				});
			}
		});
	}

	/**
	 * Zooms to level 17 over 300 ms. Only the locate button passes true, which also records the
	 * current position as a new walk location.
	 */
	private void initUserLocationMarket(boolean addNewLocationData) {
		ClientLatLng latLng = ClientLocationStore.getInstance().getLastClientLatLng();
		if (latLng != null && mMapAdapter != null) {
			ILatLng location = mMapAdapter.getLatLng(latLng.latitude, latLng.longitude);
			mMapAdapter.animateCameraAndzoomTo(location, 17, 300, null);
			if (addNewLocationData) {
				WalkPetManager.getInstance().addNewLocation(getLoginAccount(), latLng);
			}
		}
	}

	/**
	 * Creates the start marker once and moves it on later calls, so repeated redraws never stack
	 * markers.
	 */
	private void addStartMarket(ILatLng location) {
		if (mMapAdapter != null) {
			if (mMarkerStart == null) {
				mMarkerStart = mMapAdapter.addMarker(0.5f, 0.5f, mBitmapDescriptorStart, location);
			} else {
				mMarkerStart.setPosition(location);
			}
		}
	}

	/**
	 * Restarts the pulse at the new end point by stopping both running animations first, then
	 * moves or creates the end marker.
	 */
	private void updateEndMarket(ILatLng location) {
		if (mMapAdapter != null) {
			removeCircle();
			removeCircle2();
			addCircle(location);
			if (mMarkerEnd == null) {
				mMarkerEnd = mMapAdapter.addMarker(0.5f, 0.5f, mBitmapDescriptorEnd, location);
			} else {
				mMarkerEnd.setPosition(location);
			}
		}
	}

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

	/**
	 * Takes the ground distance across the top screen edge and divides it by 6 × 2 × 32. For a
	 * 1920 m wide view, that gives 5 m per step, so a count of 32 would reach a radius of one
	 * twelfth of the visible width.
	 */
	private void setCircleRadius() {
		if (mMapAdapter != null) {
			ILatLng leftLocaton = mMapAdapter.fromScreenLocation(new Point(0, 0));
			ILatLng rightLocaton = mMapAdapter.fromScreenLocation(new Point(mScreenWidth, 0));
			float distance = MapUtils.calculateLineDistance(leftLocaton.getLat(), leftLocaton.getLng(), rightLocaton.getLat(), rightLocaton.getLng());
			CIRCLE_RADIUS = distance / 6 / 2 / 32;
		}
	}

	private void addCircle(final ILatLng location) {
		if (mMapAdapter != null) {
			// The circle starts with radius 0 and a fully transparent fill. The callback grows it
			// and sets its opacity step by step.
			ICircle circle = mMapAdapter.addCircle(location, 0, 0, 0, Color.argb(0, 0, 74, 255));
			mAddCircleRunnable = new LocationAddCircleRunnable(circle);
			mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
				@Override
				public void onNext(final ICircle circle, final int count, final boolean addCircle2) {
					// The runnable reports from an executor thread, so map objects are changed
					// only inside `runOnUiThread`.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (count > 0) {
								// Opacity shrinks as the count grows. For example, count 10 gives
								// alpha (32 − 10) × 3 / 2 = 33, and count 20 gives 18. At count 0
								// the fill is left unchanged.
								circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
							}
							circle.setCenter(location);
							circle.setRadius(CIRCLE_RADIUS * count);
							// When the first runnable asks for it, any second circle is stopped
							// and a new one is started at the same point.
							if (addCircle2) {
								removeCircle2();
								addCircle2(location);
							}
						}
					});
				}
			});
			AsyncExecutor.getInstance().execute(mAddCircleRunnable);
		}
	}

	/**
	 * Same as `addCircle` but without the `addCircle2` branch, so the second circle never starts
	 * another.
	 */
	private void addCircle2(final ILatLng location) {
		if (mMapAdapter != null) {
			ICircle circle = mMapAdapter.addCircle(location, 0, 0, 0, Color.argb(0, 0, 74, 255));
			mAddCircleRunnable2 = new LocationAddCircleRunnable(circle);
			mAddCircleRunnable2.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
				@Override
				public void onNext(final ICircle circle, final int count, final boolean addCircle2) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (count > 0) {
								circle.setFillColor(Color.argb((32 - count) * 3 / 2, 0, 74, 255));
							}
							circle.setCenter(location);
							circle.setRadius(CIRCLE_RADIUS * count);
						}
					});
				}
			});
			AsyncExecutor.getInstance().execute(mAddCircleRunnable2);
		}
	}

	/**
	 * Does nothing until both the adapter and the bean exist. An empty or null track leaves the
	 * existing markers and line as they are.
	 */
	public void updataView(WalkBean walkPetCacheBean) {
		if (mMapAdapter != null && walkPetCacheBean != null) {
			List<TrackLocationBean> mTrackList = walkPetCacheBean.getTrackLocationList();
			if (mTrackList != null && !mTrackList.isEmpty()) {
				ILatLng first = mMapAdapter.getLatLng(mTrackList.get(0).lat, mTrackList.get(0).lng);
				addStartMarket(first);
				if (mPolyline == null) {
					// The polyline is created once, 8 wide and opaque blue. Later calls only
					// replace its points.
					mPolyline = mMapAdapter.addPolyline(8, true, Color.argb(255, 87, 136, 254));
				}
				List<ILatLng> latLngList = new ArrayList<>();
				for (TrackLocationBean trackLocationBean : mTrackList) {
					latLngList.add(mMapAdapter.getLatLng(trackLocationBean.lat, trackLocationBean.lng));
				}
				mPolyline.setPoints(latLngList);

				// Two or more points place the end marker with its pulse at the last point. A
				// single point gets only the pulse, with no end marker.
				if (mTrackList.size() > 1) {
					TrackLocationBean last = mTrackList.get(mTrackList.size() - 1);
					ILatLng end = mMapAdapter.getLatLng(last.lat, last.lng);
					updateEndMarket(end);
				} else if (mTrackList.size() == 1) {
					removeCircle();
					removeCircle2();
					TrackLocationBean track = mTrackList.get(0);
					addCircle(mMapAdapter.getLatLng(track.lat, track.lng));
				}
			}
		}
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		// Releases the marker bitmaps and stops both circle animations, so neither animation keeps
		// updating the map after release.
		if (mBitmapDescriptorEnd != null) {
			mBitmapDescriptorEnd.recycle();
		}
		if (mBitmapDescriptorStart != null) {
			mBitmapDescriptorStart.recycle();
		}
		removeCircle();
		removeCircle2();
	}

	@Override
	public void onSafeResume() {
		super.onSafeResume();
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
}

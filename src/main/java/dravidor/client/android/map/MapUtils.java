/*
 * Chooses a map backend for a coordinate and offers an AMap-based distance helper. getMapAdapter
 * builds a Google MapView only when isShouldLoadGoogleMap approves; otherwise it builds an AMap
 * MapView.
 */
package dravidor.client.android.map;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapView;

public class MapUtils {
  private MapUtils() {
  }

  public static float calculateLineDistance(double dep_lat, double dep_lng, double arr_lat, double arr_lng) {
    return AMapUtils.calculateLineDistance(new LatLng(dep_lat, dep_lng), new LatLng(arr_lat, arr_lng));
  }

  public static boolean isShouldLoadGoogleMap(Context context,double lat, double lng) {
    // A coordinate of exactly 0 returns false, so lat 0 with lng 116 leads to the AMap view.
    if (lat == 0 || lng == 0) {
      return false;
    }
    if (!isAMapDataAvailable(context,lat, lng)) {
      try {
        // Google is chosen only when AMap reports no data here and Play services returns 0
        // (ConnectionResult.SUCCESS). A thrown exception is printed and falls through to false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public static boolean isAMapDataAvailable(Context context,double lat, double lng) {
    // The instance is discarded; only its construction with the context happens before the static
    // query.
    new CoordinateConverter(context);
    return CoordinateConverter.isAMapDataAvailable(lat, lng);
  }

  public static IMapViewAdapter getMapAdapter(Context context, double lat, double lng) {
    if (isShouldLoadGoogleMap(context,lat, lng)) {
      return new GoogleMapViewAdapter(new MapView(context));
    }
    return new AmapViewAdapter(new com.amap.api.maps.MapView(context));
  }
}

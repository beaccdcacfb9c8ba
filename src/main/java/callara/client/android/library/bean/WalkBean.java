/*
 * Tracks one pet walk: timing, distance, pets, photos and route, and also carries a walk's summary
 * fields. Coordinates are stored as degrees times 1,000,000 in long fields and divided back to
 * degrees by the getters. The route lives in traces while recording; getLocations flattens it into
 * the locations text, and getTrackLocationList rebuilds traces from that text when traces is
 * empty.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WalkBean implements Serializable {

    private static final long serialVersionUID = -5381249822103069958L;

    /**
     * 距离（米）
     */
    public int distance;

    /**
     * 从开始到现在过去的毫秒数
     */
    public long walkTime;

    /**
     * 开始时的时间戳
     */
    public long startTime;

    /**
     * 最后添加位置时的时间戳(毫秒)
     */
    public long lastAddTime;

    public List<PetBean> pets;

    /**
     * 距离（米）
     */
    public int walkDistance;

    /**
     * 创建时间戳
     */
    public long createTime;

    public String address;

    /**
     * 遛狗ID
     */
    public long walkId;

    /**
     * 纬度
     */
    public long lat;

    /**
     * 经度
     */
    public long lng;

    public UserBean user;

    private List<WalkpetImageUrlBean> imageUrls;

    private boolean isStop;

    public String imageUrl;
    public String localImageurl;

	/**
	 * Created empty on first access so callers can add to the list directly.
	 */
	public List<WalkpetImageUrlBean> getImageUrls() {
		if (imageUrls == null) {
			imageUrls = new ArrayList<WalkpetImageUrlBean>();
		}
		return imageUrls;
	}

    public boolean isStop() {
        return isStop;
    }

    public void setIsStop(boolean stop) {
        this.isStop = stop;
    }

    public LatLng getLatLng() {
        return new LatLng(lat/1000000.0, lng/1000000.0);
    }

    public double getLat(){
        return lat/1000000.0;
    }

    public double getLng() {
        return lng/1000000.0;
    }

    public LatLonPoint getLatLogPoint() {
        return new LatLonPoint(lat/1000000.0, lng/1000000.0);
    }

    /**
     * Elapsed time is measured from startTime, so startTime must be set first.
     */
    public void updataWalkTime() {
        walkTime = System.currentTimeMillis() - startTime;
    }

    /**
     * Adds the segment rounded to whole meters, e.g. 12.6 adds 13.
     */
    public void updataWalkDistance(float newDistance) {
        walkDistance += (int) (newDistance + 0.5);
    }

    public void addLocation(double lat, double lng) {
    	// Points are ignored until startTime is set.
    	if(startTime != 0) {
    		lastAddTime = System.currentTimeMillis();
            // Truncates to micro-degrees: 31.2345678 becomes 31234567.
            this.lat = (long) (lat * 1000000);
            this.lng = (long) (lng * 1000000);
            if (traces == null) {
                traces = new ArrayList<TrackLocationBean>();
            }
            // Each point keeps the time it was added.
            traces.add(new TrackLocationBean(lat, lng, lastAddTime));
    	}
    }

    /**
     * Joins each trace as lat,lng in micro-degrees separated by |, caches the text in locations
     * and returns it; traces must not be null here.
     */
    public String getLocations() {
        StringBuilder sb = new StringBuilder();
        for (TrackLocationBean aTrace : traces) {
            long lat = (long) (aTrace.lat * 1000000);
            long lng = (long) (aTrace.lng * 1000000);
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append("|");
            }
            sb.append(lat).append(",").append(lng);
        }
        locations = sb.toString();
        return locations;
    }

    /**
     * Returns traces if it has points; otherwise rebuilds it from locations, e.g.
     * 31234567,121456789 becomes 31.234567, 121.456789 with a zero timestamp.
     */
    public List<TrackLocationBean> getTrackLocationList() {
        if (traces != null && !traces.isEmpty()) {
            return traces;
        } else {
            traces = new ArrayList<TrackLocationBean>();
            if (!TextUtils.isEmpty(locations)) {
                String[] latlngs = locations.split("\\|");
                for (String latlng : latlngs) {
                    String[] aLatlng = latlng.split(",");
                    // Entries without two parts, or with non-numeric values, are skipped.
                    if (aLatlng.length < 2) {
                        continue;
                    }
                    long lat = 0;
                    long lng = 0;
                    try {
                        lat = Long.parseLong(aLatlng[0]);
                        lng = Long.parseLong(aLatlng[1]);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    traces.add(new TrackLocationBean(lat / 1000000.0, lng / 1000000.0, 0l));
                }
            }
        }

        return traces;
    }

    /**
     * 多个位置的文本，格式为 纬度,经度|纬度,经度，每个值为度数乘以1000000后取整
     */
    private String locations;

    /**
     * Route points in degrees; stays null until a point is added or the list is rebuilt.
     */
    public List<TrackLocationBean> traces;

}

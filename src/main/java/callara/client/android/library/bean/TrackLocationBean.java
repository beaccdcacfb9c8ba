/*
 * Serializable point data; every instance is built through the one three-value constructor.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One point of a walk track, in degrees, with the time it was added (0 when rebuilt from text).
 */
public class TrackLocationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public double lat;
    public double lng;
    public long time;

    /**
     * No no-argument constructor exists, so code creating points must supply lat, lng and time
     * together.
     */
    public TrackLocationBean(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }
}

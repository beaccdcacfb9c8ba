package callara.client.android.library.entity;

/**
 * TODO
 */
public class LocationMessage {
    public String address;
    public long lat;
    public long lng;
}

package callara.client.android.library.entity;

/**
 * TODO
 */
public class Location {
    public String address;
    public long lat;
    public long lng;
}

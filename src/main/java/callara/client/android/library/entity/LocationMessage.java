/*
 * Has the same fields as Location, as a separate type for message content.
 */
package callara.client.android.library.entity;

/**
 * Content of a location chat message, in micro-degrees.
 */
public class LocationMessage {
    public String address;
    public long lat;
    public long lng;
}

/*
 * Plain holder; lat and lng are longs rather than doubles, next to a free-text address.
 */
package callara.client.android.library.entity;

/**
 * A location to send in a chat, in micro-degrees.
 */
public class Location {
    public String address;
    public long lat;
    public long lng;
}

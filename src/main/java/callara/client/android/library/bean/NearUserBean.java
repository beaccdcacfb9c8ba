/*
 * Inherits every user field from UserBean and adds only the distance.
 */
package callara.client.android.library.bean;

/**
 * A user found near the current location, with the distance to them in meters.
 */
public class NearUserBean extends UserBean {
    public int distance;
}

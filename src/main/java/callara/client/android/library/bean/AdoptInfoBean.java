/*
 * Pairs the post's details with an int distance; neither field is checked.
 */
package callara.client.android.library.bean;

/**
 * One adoption post in a list, with the distance to it in meters.
 */
public class AdoptInfoBean {
    public AdoptDetailBean adoptInfo;
    public int distance;
}

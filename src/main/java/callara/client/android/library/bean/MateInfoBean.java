/*
 * Holds no logic: a distance and a MateDetailBean, each set directly.
 */
package callara.client.android.library.bean;

/**
 * One mating post in a list, with the distance to it in meters.
 */
public class MateInfoBean {
    public int distance;
    public MateDetailBean mateInfo;
}

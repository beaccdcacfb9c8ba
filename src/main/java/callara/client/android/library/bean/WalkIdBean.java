/*
 * Carries only the id of a pet walk activity.
 */
package callara.client.android.library.bean;

public class WalkIdBean {

    /**
     * 遛宠活动id
     */
    public long walkId;

}

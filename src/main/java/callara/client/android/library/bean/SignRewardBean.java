/*
 * Data holder for one reward entry: icon, type, count, name and a claimed status.
 */
package callara.client.android.library.bean;

public class SignRewardBean {
    public String icon;
    public int rewardType;
    public int rewardCount;
    public int status; //是否已领 0未领，1已领
    public String rewardName;
}

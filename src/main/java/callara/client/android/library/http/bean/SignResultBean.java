/*
 * Outcome of a sign-in, giving the reward's type, count, name, value and icon.
 */
package callara.client.android.library.http.bean;

public class SignResultBean {

    /**奖品类型*/
    public int rewardType;

    /**奖品数量，如果不需要数量则为-1*/
    public int rewardCount;

    /**名称*/
    public String rewardName;

    /**奖品数值*/
    public int rewardValue;

    /**图标*/
    public String icon;
}

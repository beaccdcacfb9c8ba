/*
 * Records one entry in a like list: the user and the time of the like.
 */
package callara.client.android.library.bean;

/**
 * 爱心列表
 */

public class LikedUserBean {
    public long createTime;
    public UserBean user;
}

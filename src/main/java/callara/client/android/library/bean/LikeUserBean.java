/*
 * Records one like: the user who liked, when it happened, and the post that was liked.
 */
package callara.client.android.library.bean;

/**
 * 爱心用户详情
 */

public class LikeUserBean {
    public long createTime;
    public UserBean user;
    public DynamicBean post;
}

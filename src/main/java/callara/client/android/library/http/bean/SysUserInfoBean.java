/*
 * Profile fields of the account, plus a helper that turns them into a user bean. Only some of the
 * fields carry over into that bean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

/**
 * Public profile of a system account (an official account that sends notices).
 */
public class SysUserInfoBean {
    public long uid;
    public String name;
    public String icon;
    public String job;
    public String content;

    /**
     * A user bean for this account, so it can be shown and chatted with like any user.
     */
    public UserBean makeUserBean() {
        UserBean userBean = new UserBean();
        userBean.uid = uid;
        userBean.nickName = name;
        userBean.setIcon(icon);
        return userBean;
    }
}

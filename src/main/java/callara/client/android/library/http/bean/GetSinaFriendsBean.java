/*
 * Because error_code defaults to 0, an answer without that field reads as success under the stated
 * rule.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SinaFriendBean;

import java.util.List;

/**
 * Weibo friends as the Weibo API returns them; error_code 0 means success.
 */
public class GetSinaFriendsBean {
    public int error_code;
    public List<SinaFriendBean> users;
}

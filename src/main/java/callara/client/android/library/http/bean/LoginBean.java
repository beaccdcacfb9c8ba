/*
 * Login response carrying the session id, the user, server time, host addresses and account flags,
 * along with coins, pet life entries and an invite code. Because disabled arrives as a String, its
 * numeric rule must be parsed before any comparison.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.HostsBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.UserBean;

import java.util.List;

public class LoginBean {
    public String sessionId;
    public UserBean user;
    public long sysTime;
    public HostsBean urls;
    public int isBindPhone;

    //服务端控制是否被禁，0是未禁 大于0 就是禁了
    public String disabled;

    //隐私设置，2为开，1为关
    public int privacy;

    //服务端控制是否跳转页面
    public String jumpPage;

    //金币
    public int coin;

    public List<PetLifeBean> petLifes;

    public int updateUserInfo;

    public String inviteCode;
}

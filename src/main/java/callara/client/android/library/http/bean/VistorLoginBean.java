/*
 * Visitor login response holding the session, server time, host addresses, a String ban flag and a
 * home page jump flag.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.HostsBean;

public class VistorLoginBean {
    public String sessionId;
    public long sysTime;
    public HostsBean urls;

    //服务端控制是否被禁，0是未禁 大于0 就是禁了
    public String disabled;

    //0 不管 1 跳转
    public int jumpHomePage;

}

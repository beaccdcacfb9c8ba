/*
 * Plain data holder for one login statistics record: public mutable fields for user, app build,
 * device, network and locale details, with no behavior of its own.
 */
package callara.client.android.library.bean;

public class LoginStatisticsBean {

    public long uid;
    public int appId;
    public int buildCode;
    public String mac;
    public long cityId;
    public int ram;
    public int appVersion;
    public int plat;
    public String deviceName;
    public String osVersion;
    public int auto;
    public String openUuid;
    public String carrier;
    public String imsi;
    public String dpi;
    public String net;
    public String language;
    public int code;
    public long ycid;
    public int packetId;
}

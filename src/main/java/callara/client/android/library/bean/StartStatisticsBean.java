/*
 * Flat set of public fields for user and app identifiers, build and platform codes, and device
 * details such as carrier, dpi, OS version, MAC address, language, RAM and network. It has no
 * methods.
 */
package callara.client.android.library.bean;

public class StartStatisticsBean {
    public long uid;
    public int appId;
    public int appVersion;
    public long ycid;
    public int auto;
    public int buildCode;
    public int plat;
    public int packetId;
    public String carrier;
    public long cityId;
    public String deviceName;
    public String dpi;
    public String imsi;
    public String osVersion;
    public String mac;
    public String openUuid;
    public String language;
    public int ram;
    public String net;
    public int code;
}

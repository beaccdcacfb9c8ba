package callara.client.android.library.bean;

/**
 * Event statistics record; field names likely map to serialized keys, so keep them stable.
 */
public class StatisticsBean {
    //用户id
    public long uid;
    //ycid
    public long ycid;
    //平台类型
    public int plat;
    //应用id
    public int appId;
    //应用版本号
    public int appVersion;
    //渠道id
    public int packetId;
    //事件code码
    public long code;
    //事件码含义
    public String describ;
    //事件id
    public int eventId;
    //事件名称
    public String eventCode;
    //路径
    public String trace;
    //时间戳
    public long time;
    //openId
    public String openUuid;
    //事件标题
    public String title;
    //事件数值
    public int eventNum;
    //额外参数
    public String keyValues;
}

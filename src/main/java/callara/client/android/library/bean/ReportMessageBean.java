/*
 * Message data without logic; ids are longs, and type and msgtype are two separate raw numbers.
 */
package callara.client.android.library.bean;

/**
 * A chat message attached to a report.
 */
public class ReportMessageBean {
    public String attachment;
    public String content;
    public long datetime;
    public long msgid;
    public int msgtype;
    public long targetid;
    public int type;
    public long uid;
}

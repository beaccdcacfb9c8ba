package callara.client.android.library.bean;

/**
 * TODO
 */
public class TallyReportBean {
    public long money;
    public float percent;
}

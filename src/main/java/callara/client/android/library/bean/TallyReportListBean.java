package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class TallyReportListBean {
    public List<TallyReportBean> reports;
}

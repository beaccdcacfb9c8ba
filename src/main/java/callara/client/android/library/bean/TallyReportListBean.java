/*
 * One public list of TallyReportBean; null until filled.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The tally summary of one month by category.
 */
public class TallyReportListBean {
    public List<TallyReportBean> reports;
}

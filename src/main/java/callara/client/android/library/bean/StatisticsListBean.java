/*
 * One public list of StatisticsBean; null until filled.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Statistics events sent in one request.
 */
public class StatisticsListBean {
    public List<StatisticsBean> datas;
}

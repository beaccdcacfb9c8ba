package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class StatisticsListBean {
    public List<StatisticsBean> datas;
}

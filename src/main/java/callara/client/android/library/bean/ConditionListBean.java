package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class ConditionListBean {
    public List<ConditionBean> authConditions;
}

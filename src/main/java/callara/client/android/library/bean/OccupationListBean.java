package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class OccupationListBean {
    public List<OccupationInfoBean> occupationList;
}

package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class OccupationListResultBean {
    public int initPosition1;
    public int initPosition2;
    public List<OccupationInfoBean> occyoationBeans;
}

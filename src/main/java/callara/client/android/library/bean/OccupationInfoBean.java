package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class OccupationInfoBean {
    public String groupName;
    public String groupNameTW;
    public String groupNameUS;
    public List<OccupationBean> occupations;
}

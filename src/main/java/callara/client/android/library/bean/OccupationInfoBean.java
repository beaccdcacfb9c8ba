/*
 * Data only: the group name sits in three separate fields beside the group's OccupationBean list.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * A group of occupations with its name in three languages.
 */
public class OccupationInfoBean {
    public String groupName;
    public String groupNameTW;
    public String groupNameUS;
    public List<OccupationBean> occupations;
}

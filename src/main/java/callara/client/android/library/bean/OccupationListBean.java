/*
 * Wraps the group list in one field; the list stays null until filled.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * All occupation groups.
 */
public class OccupationListBean {
    public List<OccupationInfoBean> occupationList;
}

/*
 * Data only: two int positions beside the group list, set by whoever builds the result.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Occupation groups with the positions of the user's current occupation.
 */
public class OccupationListResultBean {
    public int initPosition1;
    public int initPosition2;
    public List<OccupationInfoBean> occyoationBeans;
}

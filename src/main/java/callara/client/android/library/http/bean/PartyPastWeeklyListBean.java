/*
 * Adds the past weeklies, named weeklys, to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyPastWeeklyBean;

import java.util.List;

/**
 * A page of past weekly activities.
 */
public class PartyPastWeeklyListBean extends BasePageBean {
    public List<PartyPastWeeklyBean> weeklys;
}

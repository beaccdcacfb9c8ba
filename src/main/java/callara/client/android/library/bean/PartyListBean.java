package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class PartyListBean {
    public List<PartyMainDetailBean> activities;
}

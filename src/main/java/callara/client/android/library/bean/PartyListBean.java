/*
 * One public list of PartyMainDetailBean; null until filled.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Activities shown as cards.
 */
public class PartyListBean {
    public List<PartyMainDetailBean> activities;
}

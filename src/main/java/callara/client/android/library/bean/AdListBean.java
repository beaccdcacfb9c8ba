/*
 * A single public list field that stays null until it is assigned; there is no logic.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Ads of one place type, cached per place after the socket delivered them.
 */
public class AdListBean {
    public List<AdBean> ads;
}

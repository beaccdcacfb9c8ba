/*
 * Adds the gift list and the received count to BasePageBean's paging fields; giftCount is a
 * separate int, not the size of gifts.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * A page of gifts the user can send, with how many the user has received.
 */
public class GiftListBean extends BasePageBean {
    public int giftCount;
    public List<GiftBean> gifts;
}

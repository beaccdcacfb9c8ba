/*
 * Event carrying a published BusinessReviewBean together with the shop id it belongs to, both
 * stored as passed to the constructor.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.BusinessReviewBean;

public class ShopReviewPublishCompleteEvent {

    public long shopId;
    public BusinessReviewBean businessReviewBean;

    public ShopReviewPublishCompleteEvent(long shopId,BusinessReviewBean businessReviewBean) {
        this.shopId = shopId;
        this.businessReviewBean = businessReviewBean;
    }

}

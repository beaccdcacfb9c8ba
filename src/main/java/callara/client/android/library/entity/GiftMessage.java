/*
 * Holds the gift details and serialises itself to JSON through the shared GsonUtils instance's
 * parseIfNull in toJsonString.
 */
package callara.client.android.library.entity;

import callara.client.android.support.GsonUtils;

/**
 * Content of a gift chat message.
 */
public class GiftMessage {
    public int charmValue;
    public int giftCount;
    public long giftId;
    public String giftName;
    public String icon;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}

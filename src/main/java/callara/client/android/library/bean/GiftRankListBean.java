/*
 * Holds the chart list beside the user's own rank, rank name, charm value and pride value.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The gift charts with the user's own place.
 */
public class GiftRankListBean {
    public List<GiftRankBean> ranks;
    public int myCharmValue;
    public int myPrideValue;
    public int myRank;
    public String myRankName;
}

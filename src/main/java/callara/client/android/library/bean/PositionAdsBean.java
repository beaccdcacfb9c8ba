/*
 * Ad slot data: a list position, a style type and the ads to show there.
 */
package callara.client.android.library.bean;

import java.util.List;

public class PositionAdsBean {
    public int position;
    public int styleType;
    public List<AdsBean> adItems;
}

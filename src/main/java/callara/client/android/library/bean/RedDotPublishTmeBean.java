/*
 * Red-dot timing record: a place type, a begin and end time, a check time and a url. URL_COUPON is
 * a fixed relative path.
 */
package callara.client.android.library.bean;

public class RedDotPublishTmeBean {

    public static final String URL_COUPON = "coupon/index.do";

    public static final int TYPE_THEME_SKIN = 1;
    public static final int TYPE_STATIC_STICKERS = 2;
    public static final int TYPE_DYNAMIC_STICKERS = 3;
    public static final int TYPE_BG_MUSIC = 4;
    public static final int TYPE_MALL = 5;

    public int placeType;

    public long beginTime;

    public long endTime;

    public long checkTime;

    public String url;


}

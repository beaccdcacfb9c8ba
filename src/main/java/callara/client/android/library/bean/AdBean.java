/*
 * Holds one advertisement as plain serializable data: an id, text content, a redirect URL, an
 * image URL, an open type and a place type. The ADS_TYPE_* constants are fixed integer codes. The
 * set skips 10, 15 and 17 through 20, so code that loops over them or indexes by them must not
 * assume a contiguous range.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class AdBean implements Serializable {
    public final static int ADS_TYPE_CHOICE = 1;
    public final static int ADS_TYPE_SERVICES = 2;
    public final static int ADS_TYPE_WEB_MALL = 3;
    public final static int ADS_TYPE_EXPERT_HELP = 4;
    public final static int ADS_TYPE_FACE_CENTER = 5;
    public final static int ADS_TYPE_MALL = 6;
    public final static int ADS_TYPE_SHOW_RECOMMEND = 7;
    public final static int ADS_TYPE_DRAVIDOR_BEIBEI = 8;
    public final static int ADS_TYPE_PREGNANT_TOOLS = 9;
    public final static int ADS_TYPE_PARTY = 11;
    public final static int ADS_TYPE_MOMENTS = 12;
    public final static int ADS_TYPE_GAME_CENTER = 13;
    public final static int ADS_TYPE_COIN_ACCOUNT = 14;
    public final static int ADS_TYPE_NEW_ACCOUNT_TIP_WINDOW = 16;
    public final static int ADS_TYPE_SNS_TOPIC = 21;
    public final static int ADS_TYPE_ARTICLE_TOPIC = 22;
    public final static int ADS_TYPE_TIP_WINDOW = 23;
    public final static int ADS_TYPE_PULL_REFRESH = 24;

	/**
	 * Fixed serial version, so serialized instances stay readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -709895047773731185L;
	public long id;
    public String content;
    public String redirectUrl;
    public String imageUrl;
    public int openType;
    public int placeType;
}

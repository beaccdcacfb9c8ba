/*
 * Serializable with a fixed version, so it can be written out as a whole. It exposes two int flags
 * through boolean helpers: status for whether the activity ended and supported for the user's
 * vote.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyDetailItemBean;

import java.io.Serializable;
import java.util.List;

/**
 * An activity (text, vote or debate) with its items and the user's vote.
 */
public class PartyDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<AdBean> banners;
    public String body;
    public String content;
    public String icon;
    public long id;
    public List<PartyDetailItemBean> items;
    public int supported;
    public String title;
    /**
     * 1 once the activity has ended.
     */
    public int status;

    /**
     * Only exactly 1 counts as ended, so the default 0 reads as still running.
     */
    public boolean isPartyEnd() {
        return status == 1;
    }

    /**
     * Any positive value counts as voted. For example, 2 gives true, while 0 or a negative value
     * gives false.
     */
    public boolean isSupported() {
        return supported > 0;
    }
}

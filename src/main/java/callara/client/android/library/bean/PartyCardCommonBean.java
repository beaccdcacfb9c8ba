/*
 * Shared content of a party card: title, icon, page URL, items, support and join counts, and
 * sample reviews. The status field is private; isPartyEnd treats 1 as ended.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class PartyCardCommonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String title;
    public String icon;
    public String htmlUrl;
    public List<PartyDetailItemBean> items;
    public int supported;
    public List<reviewsInfo> reviews;
    public int joinCount;
    private int status;

    public boolean isPartyEnd() {
        return status == 1;
    }

    /**
     * This is an inner, non-static class, so each instance holds a reference to an enclosing card.
     */
    public class reviewsInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public long id;
        public UserBean user;
        public String content;
    }
}

package callara.client.android.library.bean;

import java.util.List;

public class PartyCardCommonBean {

    public int id;
    public String title;
    public String icon;
    public String htmlUrl;
    public List<PartyDetailItemBean> items;
    public int supported;
    public List<reviewsInfo> reviews;
    public int joinCount;
    private int status;

    /**
     * Status 1 means the party has ended; the field is private and can only be read through this
     * method.
     */
    public boolean isPartyEnd() {
        return status == 1;
    }

    /**
     * Inner class that is not static, so each instance holds a reference to its enclosing card.
     */
    public class reviewsInfo {
        public long id;
        public UserBean user;
        public String content;
    }
}

/*
 * Community entry whose private type code can be read only through isChannel (1) and isTopic (2);
 * any other code answers false to both.
 */
package callara.client.android.library.bean;

public class CommunityBean {
    public long id;
    public String title;
    public String icon;
    private int type;
    public int postCount;

    public boolean isChannel() {
        return type == 1;
    }

    public boolean isTopic() {
        return type == 2;
    }



}

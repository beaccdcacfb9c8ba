package callara.client.android.library.http.bean;

/**
 * TODO
 */
public class PartyWeekDetailBean {
    public String content;
    public String htmlUrl;
    public String icon;
    public long id;
    public String title;
}

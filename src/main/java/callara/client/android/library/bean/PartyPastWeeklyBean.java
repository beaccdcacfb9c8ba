package callara.client.android.library.bean;

/**
 * TODO
 */
public class PartyPastWeeklyBean {
    public String coverImage;
    public long id;
    public String title;
}

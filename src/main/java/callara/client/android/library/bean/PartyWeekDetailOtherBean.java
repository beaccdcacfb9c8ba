package callara.client.android.library.bean;

/**
 * TODO
 */
public class PartyWeekDetailOtherBean {
    public int openType;
    public String redirectUrl;
    public String title;
}

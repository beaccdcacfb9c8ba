/*
 * Plain public fields, with htmlUrl kept apart from the text content.
 */
package callara.client.android.library.http.bean;

/**
 * A weekly activity.
 */
public class PartyWeekDetailBean {
    public String content;
    public String htmlUrl;
    public String icon;
    public long id;
    public String title;
}

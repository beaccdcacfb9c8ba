/*
 * Three public fields with no logic: id, title and cover image.
 */
package callara.client.android.library.bean;

/**
 * A past weekly activity.
 */
public class PartyPastWeeklyBean {
    public String coverImage;
    public long id;
    public String title;
}

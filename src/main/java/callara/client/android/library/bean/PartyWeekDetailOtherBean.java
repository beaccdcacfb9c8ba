/*
 * Data only; openType is stored as sent and not interpreted here.
 */
package callara.client.android.library.bean;

/**
 * An activity related to a weekly activity.
 */
public class PartyWeekDetailOtherBean {
    public int openType;
    public String redirectUrl;
    public String title;
}

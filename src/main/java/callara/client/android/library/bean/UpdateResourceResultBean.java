/*
 * Data only; this class does not interpret status or type itself.
 */
package callara.client.android.library.bean;

/**
 * Whether a resource type changed on the server (status 1) and when.
 */
public class UpdateResourceResultBean {
    public int status;
    public int type;
    public long updateTime;
}

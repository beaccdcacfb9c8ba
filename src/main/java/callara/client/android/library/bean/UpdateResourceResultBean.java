package callara.client.android.library.bean;

/**
 * TODO
 */
public class UpdateResourceResultBean {
    public int status;
    public int type;
    public long updateTime;
}

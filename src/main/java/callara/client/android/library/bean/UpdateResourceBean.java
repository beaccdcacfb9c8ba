package callara.client.android.library.bean;

/**
 * TODO
 */
public class UpdateResourceBean {
    public long lastUpdateTime;
    public int type;
}

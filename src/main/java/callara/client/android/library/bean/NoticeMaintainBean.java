package callara.client.android.library.bean;

/**
 * TODO
 */
public class NoticeMaintainBean {
    public String content;
    public long petId;
    public int type;
}

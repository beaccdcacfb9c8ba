package callara.client.android.library.bean;

/**
 * TODO
 */
public class IdBean {
    public long id;
}

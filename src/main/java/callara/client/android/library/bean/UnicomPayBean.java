package callara.client.android.library.bean;

/**
 * TODO
 */
public class UnicomPayBean {
    public String htmlStr;
}

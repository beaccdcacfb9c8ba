package callara.client.android.library.bean;

/**
 * TODO
 */
public class AdoptInfoBean {
    public AdoptDetailBean adoptInfo;
    public int distance;
}

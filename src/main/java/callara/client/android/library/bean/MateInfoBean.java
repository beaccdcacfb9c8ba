package callara.client.android.library.bean;

/**
 * TODO
 */
public class MateInfoBean {
    public int distance;
    public MateDetailBean mateInfo;
}

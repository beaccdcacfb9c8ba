package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class AdListBean {
    public List<AdBean> ads;
}

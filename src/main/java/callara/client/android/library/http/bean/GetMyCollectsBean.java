package callara.client.android.library.http.bean;

import callara.client.android.library.bean.CollectBean;
import java.util.List;

/**
 * TODO
 */
public class GetMyCollectsBean extends BasePageBean {
    public List<CollectBean> collectList;
}

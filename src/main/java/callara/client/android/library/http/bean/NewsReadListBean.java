package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReadStatusBean;
import java.util.List;

/**
 * TODO
 */
public class NewsReadListBean {
    public List<NewsReadStatusBean> newsReadList;
}

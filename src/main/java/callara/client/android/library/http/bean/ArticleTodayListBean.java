/*
 * Response wrapper holding the tagged article groups under tags.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RaiseTagArticleBean;

import java.util.List;

public class ArticleTodayListBean {

    public List<RaiseTagArticleBean> tags;

}

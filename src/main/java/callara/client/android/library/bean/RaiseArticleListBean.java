/*
 * Paged response holding a list of articles.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class RaiseArticleListBean extends BasePageBean {

    public List<RaiseArticleBean> articles;

}

/*
 * Adds a list of TopicDetailBean entries to BasePageBean's fields.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class TopicDetailListBean extends BasePageBean{
    public List<TopicDetailBean> topics;
}

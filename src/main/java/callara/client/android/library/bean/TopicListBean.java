/*
 * Wraps a plain list of TopicBean entries with no paging or logic.
 */
package callara.client.android.library.bean;

import java.util.List;

public class TopicListBean {
    public List<TopicBean> topics;
}

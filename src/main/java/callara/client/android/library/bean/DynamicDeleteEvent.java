/*
 * Carries a delete notice for a feed item. The one-argument constructor marks it as a share
 * (TYPE_DYNAMIC) and leaves topicIds null. The two-argument constructor marks it as a moment post
 * and stores its topics.
 */
package callara.client.android.library.bean;

import java.util.List;

public class DynamicDeleteEvent {
    public int dynamicType;
    public long targetId;
    public List<TopicBean> topicIds;

    public DynamicDeleteEvent(long targetId){
        this.dynamicType = DynamicBean.TYPE_DYNAMIC;
        this.targetId = targetId;
    }

    public DynamicDeleteEvent(long targetId, List<TopicBean> topics){
        this.dynamicType = DynamicBean.TYPE_MOMMENT;
        this.targetId = targetId;
        this.topicIds = topics;
    }

}

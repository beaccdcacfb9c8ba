/*
 * Training topic with its id, name and articles.
 */
package callara.client.android.library.bean;

import java.util.List;

public class RaiseTrainTopicBean {

    public long topicId;

    public String topicName;

    public List<RaiseArticleBean> articles;

}

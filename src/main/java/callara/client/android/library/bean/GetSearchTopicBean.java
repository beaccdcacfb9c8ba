/*
 * One page of topic search results, with paging fields inherited from BasePageBean and the
 * matching topics in topicList.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.io.Serializable;
import java.util.List;

public class GetSearchTopicBean extends BasePageBean implements Serializable {

    private static final long serialVersionUID = -8067978463513243454L;
    public List<TopicBean> topicList;
}

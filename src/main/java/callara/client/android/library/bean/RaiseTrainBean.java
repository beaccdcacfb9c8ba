/*
 * Training tag with its id, name and topics.
 */
package callara.client.android.library.bean;

import java.util.List;

public class RaiseTrainBean {

    public long tagId;

    public String tagName;

    public List<RaiseTrainTopicBean> topics;

}

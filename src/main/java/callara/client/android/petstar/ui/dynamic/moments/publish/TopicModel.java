/*
 * Holds one topic chosen for a post: its id, its text and an optional link bean. TopicEditText
 * wraps the text in TopicRule on insertion, and its getTopics strips the wrapper again.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import callara.client.android.library.bean.TopicBean;

public class TopicModel {
    public static final String TopicRule = "#";

    private long id;
    /**
     * The plain name until TopicEditText.addTopic replaces it with the wrapped form.
     */
    private String topicText;
    /** 参加话题链接 **/
    private TopicBean topicLinkBean;

    public TopicModel(long id, String topicText) {
        this.id = id;
        this.topicText = topicText;
    }

    public long getId() {
        return id;
    }

    public String getTopicText() {
        return topicText;
    }

    public TopicBean getTopicLinkBean() {
        return topicLinkBean;
    }

    public void setTopicText(String topicText) {
        this.topicText = topicText;
    }

    public void setTopicLinkBean(TopicBean topicLinkBean) {
        this.topicLinkBean = topicLinkBean;
    }
}

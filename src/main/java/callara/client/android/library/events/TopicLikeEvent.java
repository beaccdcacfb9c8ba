/*
 * Event carrying the liked TopicBean along with a post count, both stored as given.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.TopicBean;

public class TopicLikeEvent {
    public TopicBean topic;
    public int postCount;

    public TopicLikeEvent(TopicBean topic, int postCount) {
        this.topic = topic;
        this.postCount = postCount;
    }
}

/*
 * Event naming an unliked topic by its long id only.
 */
package callara.client.android.library.events;

public class TopicUnlikeEvent {
    public long topicId;

    public TopicUnlikeEvent(long topicId) {
        this.topicId = topicId;
    }
}

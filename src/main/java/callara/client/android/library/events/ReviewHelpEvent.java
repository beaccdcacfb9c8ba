/*
 * Review event holding one id, stored in the field helpId.
 */
package callara.client.android.library.events;

/**
 * 评论事件
 */

public class ReviewHelpEvent {

    public long helpId;

    public ReviewHelpEvent(long id) {
        this.helpId = id;
    }
}

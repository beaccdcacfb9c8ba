/*
 * Wraps the unread-count body from the socket in one public field. The constructor stores the
 * given reference without copying or checking it, so a null body stays null for whoever reads the
 * event.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

/**
 * New unread comments arrived on the socket.
 */
public class ReceiveCommentEvent {
    public ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    public ReceiveCommentEvent(ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody) {
        this.receiveUnReadMessageCountRequestBody = receiveUnReadMessageCountRequestBody;
    }
}

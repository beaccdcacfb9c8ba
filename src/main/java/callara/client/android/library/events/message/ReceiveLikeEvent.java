/*
 * Same shape as the comment event, but for likes. It holds the unread-count body in a public
 * field, and the constructor keeps that exact reference, null included.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

/**
 * New unread likes arrived on the socket.
 */
public class ReceiveLikeEvent {
    public ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    public ReceiveLikeEvent(ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody) {
        this.receiveUnReadMessageCountRequestBody = receiveUnReadMessageCountRequestBody;
    }
}

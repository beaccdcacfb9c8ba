/*
 * Each list element has the single-message shape, so one batch decodes into many chat messages.
 */
package callara.client.android.library.socket.bean;

import java.util.List;

/**
 * Socket 81010: a batch of chat messages.
 */
public class ReceiveMessageArrayRequestBody extends SocketMessageBody {
    public List<ReceiveMessageRequestBody> messages;
}

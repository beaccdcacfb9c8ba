/*
 * An outgoing reply; msgid and type are the only fields written into its JSON.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 81009: ack of pushed chat messages (type 1 one, 2 a batch).
 */
public class ReceiveMessageResponseBody extends SocketMessageBody {
    public long msgid;
    public int type;
}

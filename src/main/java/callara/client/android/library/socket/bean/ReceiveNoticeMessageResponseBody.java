/*
 * Same two fields as the chat acknowledgement, msgid and type, used for notices.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 81018: ack of user notices.
 */
public class ReceiveNoticeMessageResponseBody extends SocketMessageBody {
    public long msgid;
    public int type;
}

package callara.client.android.library.socket.bean;

/**
 * TODO
 */
public class ReceiveNoticeMessageResponseBody extends SocketMessageBody {
    public long msgid;
    public int type;
}

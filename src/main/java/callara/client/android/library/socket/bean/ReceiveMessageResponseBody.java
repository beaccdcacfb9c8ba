package callara.client.android.library.socket.bean;

/**
 * TODO
 */
public class ReceiveMessageResponseBody extends SocketMessageBody {
    public long msgid;
    public int type;
}

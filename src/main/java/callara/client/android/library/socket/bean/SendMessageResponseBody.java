package callara.client.android.library.socket.bean;

/**
 * TODO
 */
public class SendMessageResponseBody extends SocketMessageBody {
    public int code;
    public String error;
    public long flag;
    public long msgid;
}

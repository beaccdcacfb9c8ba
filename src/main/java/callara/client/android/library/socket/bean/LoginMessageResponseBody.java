package callara.client.android.library.socket.bean;

/**
 * TODO
 */
public class LoginMessageResponseBody extends SocketMessageBody {
    public long loginSessionTime;
}

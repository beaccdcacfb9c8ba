package callara.client.android.library.socket.bean;

/**
 * TODO
 */
public class AdminkickMessageRequestBody extends SocketMessageBody {
    public String content;
}

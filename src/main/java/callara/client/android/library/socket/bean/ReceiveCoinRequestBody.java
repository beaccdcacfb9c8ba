package callara.client.android.library.socket.bean;

/**
 * TODO
 */
public class ReceiveCoinRequestBody extends SocketMessageBody {
    public String message;
    public int score;
}

/*
 * Two public fields and no behaviour beyond the inherited JSON toString.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 81016: coins earned, with the message to show.
 */
public class ReceiveCoinRequestBody extends SocketMessageBody {
    public String message;
    public int score;
}

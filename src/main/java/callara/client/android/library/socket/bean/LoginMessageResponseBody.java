/*
 * A one-field data holder; loginSessionTime is kept as a long without conversion.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 82001: socket login accepted.
 */
public class LoginMessageResponseBody extends SocketMessageBody {
    public long loginSessionTime;
}

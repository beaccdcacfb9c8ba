package callara.client.android.library.socket.bean;

/**
 * TODO
 */
public class ReceiveUnReadPartyMessageRequestBody extends SocketMessageBody {
    public int num;

}

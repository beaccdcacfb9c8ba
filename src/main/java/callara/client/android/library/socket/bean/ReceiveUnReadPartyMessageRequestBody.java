/*
 * A single counter field with no behaviour of its own.
 */
package callara.client.android.library.socket.bean;

/**
 * Socket 81019: unread activities.
 */
public class ReceiveUnReadPartyMessageRequestBody extends SocketMessageBody {
    public int num;

}

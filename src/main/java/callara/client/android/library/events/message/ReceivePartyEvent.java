package callara.client.android.library.events.message;

/**
 * Unread activities arrived on the socket.
 */
public class ReceivePartyEvent {
}

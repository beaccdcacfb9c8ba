package callara.client.android.library.events.message;

/**
 * The message socket is connecting.
 */
public class ConnectMessageServiceEvent {
}

package callara.client.android.library.events.message;

/**
 * The unread activity count changed.
 */
public class UnReadPartyChangeEvent {
}

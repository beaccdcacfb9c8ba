package callara.client.android.library.events.gift;

/**
 * A gift was sent.
 */
public class GiftSendEvent {
}

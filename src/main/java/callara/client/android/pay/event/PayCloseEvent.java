package callara.client.android.pay.event;

/**
 * The pay page was closed.
 */
public class PayCloseEvent {
}

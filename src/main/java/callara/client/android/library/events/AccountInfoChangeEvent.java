package callara.client.android.library.events;

/**
 * The logged-in user's account info was changed.
 */
public class AccountInfoChangeEvent {
}

package callara.client.android.library.events;

/**
 * The completeness of the logged-in user's profile changed.
 */
public class AccountInfoCompletenessEvent {
}

package callara.client.android.library.events.message;

/**
 * The account logged in on another device (socket 81011).
 */
public class PassiveLogoutEvent {
}

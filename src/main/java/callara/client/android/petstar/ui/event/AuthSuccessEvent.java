package callara.client.android.petstar.ui.event;

/**
 * The user's authentication was accepted.
 */
public class AuthSuccessEvent {
}

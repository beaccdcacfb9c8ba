package callara.client.android.petstar.ui.event;

/**
 * The daily sign-in finished.
 */
public class SignFinishEvent {
}

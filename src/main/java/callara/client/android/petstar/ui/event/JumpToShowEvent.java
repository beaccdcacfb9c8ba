package callara.client.android.petstar.ui.event;

/**
 * Asks the main screen to show the shares.
 */
public class JumpToShowEvent {
}

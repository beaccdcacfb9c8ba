package callara.client.android.petstar.ui.event;

/**
 * Asks the main screen to show the circles.
 */
public class JumpToMomentsEvent {
}

package callara.client.android.petstar.ui.event;

/**
 * Asks the main screen to show the chosen shares.
 */
public class JumpToChoiceSharesEvent {
}

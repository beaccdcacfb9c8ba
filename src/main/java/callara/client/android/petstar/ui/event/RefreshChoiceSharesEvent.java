package callara.client.android.petstar.ui.event;

/**
 * The chosen shares should be loaded again.
 */
public class RefreshChoiceSharesEvent {
}

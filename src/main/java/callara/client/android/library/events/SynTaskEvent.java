package callara.client.android.library.events;

/**
 * The coin tasks should be synced again.
 */
public class SynTaskEvent {
}

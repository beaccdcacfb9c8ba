package callara.client.android.library.events;

/**
 * Asks for the main screen to be started again.
 */
public class RestartMainActivityEvent {
}

package callara.client.android.library.events;

/**
 * Something was added to the favourites.
 */
public class CollectAddEvent {
}

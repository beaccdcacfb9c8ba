package callara.client.android.library.events;

/**
 * An adoption post was published.
 */
public class AdoptPublishCompleteEvent {
}

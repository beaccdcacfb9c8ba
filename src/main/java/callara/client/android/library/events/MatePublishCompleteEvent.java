package callara.client.android.library.events;

/**
 * A mating post was published.
 */
public class MatePublishCompleteEvent {
}

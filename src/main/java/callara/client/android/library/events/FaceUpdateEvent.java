package callara.client.android.library.events;

/**
 * The local sticker packs changed.
 */
public class FaceUpdateEvent {
}

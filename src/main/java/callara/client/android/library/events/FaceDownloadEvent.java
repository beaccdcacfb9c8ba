package callara.client.android.library.events;

/**
 * Download of a sticker pack; the tag of its download task.
 */
public class FaceDownloadEvent extends DownloadEvent {
}

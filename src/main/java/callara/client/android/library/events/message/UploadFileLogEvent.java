package callara.client.android.library.events.message;

/**
 * The server asked for the log files (socket 81025).
 */
public class UploadFileLogEvent {
}

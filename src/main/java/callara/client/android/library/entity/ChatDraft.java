package callara.client.android.library.entity;

/**
 * TODO
 */
public class ChatDraft {
    public String content;
    public long time;
}

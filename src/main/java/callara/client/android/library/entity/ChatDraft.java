/*
 * Plain holder pairing the draft text with a long time value.
 */
package callara.client.android.library.entity;

/**
 * The unsent text of a chat.
 */
public class ChatDraft {
    public String content;
    public long time;
}

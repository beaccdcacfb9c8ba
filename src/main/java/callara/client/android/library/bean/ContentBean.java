/*
 * Holds one text field and nothing else; that field may be null.
 */
package callara.client.android.library.bean;

/**
 * An answer that carries only a text, such as the message shown after a request is accepted.
 */
public class ContentBean {
    public String content;
}

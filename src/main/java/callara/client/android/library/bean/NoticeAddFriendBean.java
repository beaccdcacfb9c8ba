/*
 * Carries only the notice text in one public field.
 */
package callara.client.android.library.bean;

/**
 * Notice that a contact joined.
 */
public class NoticeAddFriendBean {
    public String content;
}

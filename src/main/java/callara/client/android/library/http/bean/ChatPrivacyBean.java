/*
 * One public int field, which is 0 until the answer sets it.
 */
package callara.client.android.library.http.bean;

/**
 * Who may chat with a user (same values as UserBean.chatPrivacy).
 */
public class ChatPrivacyBean {
    public int chatPrivacy;
}

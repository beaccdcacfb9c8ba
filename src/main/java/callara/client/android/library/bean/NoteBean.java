/*
 * One public field; nothing here checks or trims the name.
 */
package callara.client.android.library.bean;

/**
 * The note (remark name) the user gave another user.
 */
public class NoteBean {
    public String nickName;
}

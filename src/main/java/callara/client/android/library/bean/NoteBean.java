package callara.client.android.library.bean;

/**
 * TODO
 */
public class NoteBean {
    public String nickName;
}

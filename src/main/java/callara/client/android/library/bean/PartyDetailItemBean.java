package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * TODO
 */
public class PartyDetailItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;
    public int count;
    public long id;
    public int itemType;
}

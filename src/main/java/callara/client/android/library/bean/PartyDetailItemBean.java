/*
 * Serializable data without logic; itemType and count are raw numbers set directly by whoever
 * fills the bean.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One item (side or option) of a debate or vote activity with its vote count.
 */
public class PartyDetailItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;
    public int count;
    public long id;
    public int itemType;
}

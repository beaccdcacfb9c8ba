/*
 * Serializable value holder for one tool selection against a target id, carrying the selected item
 * plus a vote name and icon.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class SelectedToolBean implements Serializable{
    private static final long serialVersionUID = 8916923093922060393L;

    public int toolRelateType;
    public long targetId;
    public String seleteItem;
    public String voteName;
    public String voteIcon;
}

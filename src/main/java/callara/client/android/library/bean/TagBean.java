/*
 * Serializable pair of a numeric tag id and its name.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class TagBean implements Serializable {
    private static final long serialVersionUID = 9155470689881848968L;

    public int tagId;
    public String tagName;
}

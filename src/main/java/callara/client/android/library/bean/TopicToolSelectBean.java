/*
 * Serializable option record with an id, icon, content text and count.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class TopicToolSelectBean implements Serializable{
    private static final long serialVersionUID = -204506623058467769L;

    public long id;
    public String icon;
    public String content;
    public int count;
}

/*
 * Serializable vote option with id, content, its own count, a totalCount and a checked flag.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class TopicVoteToolSelectBean implements Serializable{
    private static final long serialVersionUID = -204506623058467769L;

    public long id;
    public String content;
    public int count;
    public int totalCount;
    public boolean isChecked;
}

/*
 * Serializable vote tool state: id, name, time window, maximum selections, totals, flags, the
 * selected item array and the option list.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class TopicToolBean implements Serializable{
    private static final long serialVersionUID = -5627547296327086073L;

    public long id;
    public String voteName;
    public long startTime;
    public long endTime;
    public int maxSelectNum;
    public int totalVoteCounts;
    public int isOver;
    public int isEnable;
    public int[] selectItems;
    public List<TopicVoteToolSelectBean> items;
    
}

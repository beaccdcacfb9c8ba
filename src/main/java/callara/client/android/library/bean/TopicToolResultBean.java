/*
 * Serializable vote result carrying the total count, the selected item array and the
 * TopicVoteToolSelectBean options.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class TopicToolResultBean implements Serializable{
    private static final long serialVersionUID = 5198827558614733394L;
    public int totalVoteCounts;
    public int[] selectItems;
    public List<TopicVoteToolSelectBean> items;
}

/*
 * Besides the paged list, it carries two independent ints for common follows. The code never
 * relates them to each other, and both default to 0.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AttentionUserBean;

import java.util.List;

/**
 * A page of followed users, with how many the viewer follows too.
 */
public class GetUserAttentionsBean extends BasePageBean {
    public List<AttentionUserBean> attentions;
    public int commonAttentionCount;
    public int commonAttentionTotalCount;
}

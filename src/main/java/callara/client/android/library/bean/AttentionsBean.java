/*
 * Wraps the recommendation list, which stays null until it is assigned.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Recommended users to follow.
 */
public class AttentionsBean {
    public List<AttentionBean> attentions;
}

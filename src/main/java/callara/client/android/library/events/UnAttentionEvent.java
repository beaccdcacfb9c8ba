/*
 * Carries the unfollowed user's UserBean; it is the counterpart of UserAttentionEvent.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * The user stopped following someone.
 */
public class UnAttentionEvent {
    public UserBean user;

    public UnAttentionEvent(UserBean user) {
        this.user = user;
    }
}

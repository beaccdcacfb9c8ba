/*
 * Counterpart of AttentionUnSpecialEvent, carrying the user's UserBean as passed.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * A user was made a special attention.
 */
public class SpecialAttentionEvent {
    public UserBean user;

    public SpecialAttentionEvent(UserBean user) {
        this.user = user;
    }
}

package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class InviteFriendsBean {
    public List<ContactUserBean> invited;
    public List<ContactUserBean> unInvite;
}

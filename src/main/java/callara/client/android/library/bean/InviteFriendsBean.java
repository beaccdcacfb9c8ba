/*
 * Holds two contact lists; the class does nothing to keep them apart.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Contacts split into invited ones and ones still to invite.
 */
public class InviteFriendsBean {
    public List<ContactUserBean> invited;
    public List<ContactUserBean> unInvite;
}

/*
 * One public list of contact user beans, which is null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ContactUserBean;

import java.util.List;

/**
 * Contacts that are registered users.
 */
public class GetContactUsersBean {
    public List<ContactUserBean> users;
}

package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ContactUserBean;

import java.util.List;

/**
 * Contacts uploaded to find registered users.
 */
public class UploadContactsBean {
    public List<ContactUserBean> list;
}

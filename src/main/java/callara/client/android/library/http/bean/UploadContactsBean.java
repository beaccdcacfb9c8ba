/*
 * The list is marked @Expose, which matters only to a Gson instance set to exclude unannotated
 * fields. A default Gson ignores the mark.
 */
package callara.client.android.library.http.bean;

import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.ContactUserBean;

import java.util.List;

/**
 * Contacts uploaded to find registered users (sent as the whole body, @Expose fields only).
 */
public class UploadContactsBean {
    @Expose
    public List<ContactUserBean> list;
}

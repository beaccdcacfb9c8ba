/*
 * Paged list of help items a professional was invited to, with page number.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class ProssfessionalInvitedBean extends BasePageBean {
    public int pageNum;
    public List<ProssfessionalInvitedItemBean> helps;
}

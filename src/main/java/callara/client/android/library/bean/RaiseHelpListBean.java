/*
 * Response pairing ad banners with a list of help entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class RaiseHelpListBean {

    public List<AdBean> ads;

    public List<RaiseHelpBean> helps;

}

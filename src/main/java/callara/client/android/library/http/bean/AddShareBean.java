/*
 * One public share bean field, null until the answer fills it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

/**
 * The share just published.
 */
public class AddShareBean {
    public ShareBean shareInfo;
}

/*
 * Adds the pack list to the paging fields inherited from BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * A page of sticker packs in the sticker center.
 */
public class FaceCenterListBean extends BasePageBean {
    public List<FaceBean> maps;
}

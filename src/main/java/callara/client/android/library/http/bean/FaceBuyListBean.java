/*
 * Adds the list of bought packs, named buyRecords, to the inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FaceBean;

import java.util.List;

/**
 * A page of the sticker packs the user bought.
 */
public class FaceBuyListBean extends BasePageBean {
    public List<FaceBean> buyRecords;
}

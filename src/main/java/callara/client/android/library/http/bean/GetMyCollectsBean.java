/*
 * Adds the favourites, named collectList, to the inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.CollectBean;

import java.util.List;

/**
 * A page of the user's favourites.
 */
public class GetMyCollectsBean extends BasePageBean {
    public List<CollectBean> collectList;
}

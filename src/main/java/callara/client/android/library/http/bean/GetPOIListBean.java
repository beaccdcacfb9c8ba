/*
 * Adds the places, named placeList, to the inherited count and cursor time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.POIBean;

import java.util.List;

/**
 * A page of places found by a search.
 */
public class GetPOIListBean extends BasePageBean {
    public List<POIBean> placeList;
}

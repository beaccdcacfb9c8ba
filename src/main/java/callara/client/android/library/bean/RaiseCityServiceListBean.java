/*
 * Paged response carrying business info and nearby service categories, with paging fields from
 * BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.http.bean.BusinessInfoBean;

import java.util.List;

public class RaiseCityServiceListBean extends BasePageBean {

    public BusinessInfoBean businessInfo;

    public List<RaiseCityServiceCategoryBean> nearCategoryList;


}

/*
 * Unpaged wrapper for the smart product list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SmartProductBean;

import java.util.List;

public class SmartProductListBean {

    /**智能产品列表*/
    public List<SmartProductBean> productList;

}

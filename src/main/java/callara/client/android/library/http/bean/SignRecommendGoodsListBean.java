/*
 * Wrapper for the coin goods recommended with sign-in.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StoreBean;

import java.util.List;

public class SignRecommendGoodsListBean {

    /**推荐商品列表*/
    public List<StoreBean> coinGoods;

}

/*
 * User center summary holding the user, order, cart, coupon and gift counts, tool entries typed as
 * KnowledgeBean, coins and diamonds.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.UserBean;

import java.util.ArrayList;

public class UserCenterBean {
    public UserBean user;

    public int orderCount;
    public int shoppingCartCount;
    public int couponCount;

    public int giftCount;

    public ArrayList<KnowledgeBean> tools;

    /**金币数*/
    public int coin;

    /**钻石数*/
    public int diamond;

}

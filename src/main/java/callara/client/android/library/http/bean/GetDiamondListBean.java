/*
 * Here diamond is the int balance and diamonds is the list of charge packages. The two names
 * differ only by the final s.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DiamondChargeBean;

import java.util.List;

/**
 * Diamond packages and the user's diamonds.
 */
public class GetDiamondListBean {
    public int diamond;
    public List<DiamondChargeBean> diamonds;
}

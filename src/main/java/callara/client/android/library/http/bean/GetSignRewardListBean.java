/*
 * Sign-in reward list together with the number of days signed.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SignRewardBean;

import java.util.List;

public class GetSignRewardListBean {

    /**奖励*/
    public List<SignRewardBean> rewards;

    public int signDays;
}

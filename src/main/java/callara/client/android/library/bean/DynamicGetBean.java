/*
 * Holds one page of feed data with an unread count and an attention flag. getDynamicListBean
 * always returns a list of DynamicBean, building it from posts when dynamics is missing.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.ArrayList;
import java.util.List;

public class DynamicGetBean extends BasePageBean {

    public int unreadNum;
	public int isAttention;  //1：表示已关注
    public List<DynamicBean> dynamics;
    public List<MomentPostBean> posts;   //dynamics 为空时由 posts 生成
    public List<AdsBean> ads;

    public boolean isAttention(){
        return isAttention == 1;
    }

    public List<DynamicBean> getDynamicListBean (){
        // The list is built only when dynamics is null or empty and posts has entries. For
        // example, 3 posts give 3 moment-type DynamicBeans keyed by post id. After that, dynamics
        // is not empty, so later calls return the same list. If both lists are empty, dynamics is
        // returned as it is, which may be null.
        if((dynamics == null || dynamics.size() == 0) && posts != null && posts.size() > 0){
            dynamics = new ArrayList<>();
            for (MomentPostBean bean : posts){
                DynamicBean dy = new DynamicBean();
                dy.setDynamicType(DynamicBean.TYPE_MOMMENT);
                dy.setTargetId(bean.id);
                // setObject(MomentPostBean) fills the cache directly, so no JSON parse happens
                // when the item is read later.
                dy.setObject(bean);
                dynamics.add(dy);
            }
        }

        return dynamics;
    }
}

/*
 * Holds one collected item whose payload, targetObject, is untyped; Gson fills an Object field
 * with a generic map. Each typed getter serializes targetObject back to JSON through
 * GsonUtils.parseIfNull and then parses that JSON as the requested bean class. Nothing checks
 * type, so the caller must pick the getter that matches it, and every call repeats the full round
 * trip.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.support.GsonUtils;

public class CollectBean {
    public long id;
    public int type;
    public long createTime;
    public UserBean user;
    /**
     * Left untyped because its shape depends on type; read it only through one of the typed
     * getters below.
     */
    public Object targetObject;

    /**
     * Two-step conversion: object to JSON string, then JSON string to ExpertHelpBean. The other
     * getters follow the same pattern and differ only in the target class.
     */
    public ExpertHelpBean getExpertHelpBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, json);
    }

    public MomentPostBean getMomentPostBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(MomentPostBean.class, json);
    }

    public NewsInfoBean getNewsInfoBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(NewsInfoBean.class, json);
    }

    public BusinessInfoBean getBusinessInfoBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(BusinessInfoBean.class, json);
    }

    public AdoptDetailBean getAdoptDetailBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, json);
    }

    public MateDetailBean getMateDetailBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(MateDetailBean.class, json);
    }

    public RaiseArticleBean getRaiseArticleBean() {
        String json = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(RaiseArticleBean.class, json);
    }
}

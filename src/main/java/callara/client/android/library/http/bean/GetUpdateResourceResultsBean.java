package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UpdateResourceResultBean;

import java.util.List;

/**
 * TODO
 */
public class GetUpdateResourceResultsBean {
    public List<UpdateResourceResultBean> latest;
}

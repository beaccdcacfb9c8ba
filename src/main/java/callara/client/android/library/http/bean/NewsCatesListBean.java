package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsCatesBean;

import java.util.List;

/**
 * TODO
 */
public class NewsCatesListBean {
    public List<NewsCatesBean> cateList;
    public List<NewsCatesBean> defaultList;
}

/*
 * Two separate lists of the same bean type. Nothing here makes the default list a subset of the
 * full list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsCatesBean;

import java.util.List;

/**
 * All news categories and the ones shown by default.
 */
public class NewsCatesListBean {
    public List<NewsCatesBean> cateList;
    public List<NewsCatesBean> defaultList;
}

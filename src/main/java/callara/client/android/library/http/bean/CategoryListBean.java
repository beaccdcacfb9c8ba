/*
 * Holds the categories as one public list, named categorys, which is null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.HelpCategoryBean;

import java.util.List;

/**
 * The expert help categories.
 */
public class CategoryListBean {
    public List<HelpCategoryBean> categorys;
}

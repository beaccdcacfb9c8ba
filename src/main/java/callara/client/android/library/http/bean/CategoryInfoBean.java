/*
 * Wraps a single category bean, which is null until the answer sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.HelpCategoryBean;

/**
 * One expert help category.
 */
public class CategoryInfoBean {
    public HelpCategoryBean category;
}

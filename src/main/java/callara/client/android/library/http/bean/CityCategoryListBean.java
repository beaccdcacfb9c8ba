/*
 * One public list of city categories, null until the answer sets it.
 */
package callara.client.android.library.http.bean;

import java.util.List;

/**
 * The categories of the city service.
 */
public class CityCategoryListBean {
    public List<CityCategoryBean> categoryList;
}

package callara.client.android.library.http.bean;

import java.util.List;

/**
 * TODO
 */
public class CityCategoryListBean {
    public List<CityCategoryBean> categoryList;
}

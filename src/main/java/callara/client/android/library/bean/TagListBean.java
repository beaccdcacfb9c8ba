package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class TagListBean {
    public List<TagBean> tagList;
}

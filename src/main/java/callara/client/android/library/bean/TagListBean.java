/*
 * One public list of TagBean; null until filled.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Tags to choose from.
 */
public class TagListBean {
    public List<TagBean> tagList;
}

/*
 * Wraps the keyword entries of the hot tag response.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.KeywordBean;

import java.util.List;

/**
 * 热门动态标签列表
 */
public class HotKeywordBean {

    public List<KeywordBean> keywords;

}

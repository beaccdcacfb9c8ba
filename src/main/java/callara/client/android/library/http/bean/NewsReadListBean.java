/*
 * One public list of read-status beans, null until the answer sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReadStatusBean;

import java.util.List;

/**
 * Which news items were read.
 */
public class NewsReadListBean {
    public List<NewsReadStatusBean> newsReadList;
}

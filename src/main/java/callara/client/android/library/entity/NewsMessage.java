/*
 * Plain holder of one image string and a list of NewsInfoBean items, which may be null.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.NewsInfoBean;

import java.util.List;

/**
 * Content of a news chat message.
 */
public class NewsMessage {
    public String image;
    public List<NewsInfoBean> newsList;
}

/*
 * Detail of a raising topic: its id, title, share summary and cover image, its ads, and its module
 * list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.RaiseTopicModBean;

import java.util.List;

public class RaiseTopicDetailBean {

    /**主题id*/
    public long topicId;

    /**主题标题*/
    public String title;

    /**分享简介*/
    public String summary;

    /**分享图标*/
    public String coverImage;


    public List<AdBean> ads;

    public List<RaiseTopicModBean> mods;

}

/*
 * Pet photo that links to a target, where type picks which detail page targetId refers to.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

public class PetPhotoBean {

    /**照片ID*/
    public long recordId;

    /**跳转对象ID*/
    public long targetId;

    /**跳转类型：1动态详情，2话题详情，4评论回复详情，5图书详情，6文章详情，7活动详情，8专家评论详情，9专家答案详情*/
    public int type;

    /**照片*/
    public ShareBean record;
}

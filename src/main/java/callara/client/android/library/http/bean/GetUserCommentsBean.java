/*
 * Adds the comments, held in a field named reviewList, to the inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserCommentBean;

import java.util.List;

/**
 * A page of the user's comments.
 */
public class GetUserCommentsBean extends BasePageBean {
    public List<UserCommentBean> reviewList;
}

package callara.client.android.library.bean;

/**
 *
 * <p>用户毛圈帖子评论</p>
 */
public class UserMomentsPostCommentBean {

    /**
     * 毛圈评论的id
     */
    public long reviewId;
    /**
     * 评论的time
     */
    public long createTime;
    /**
     * 评论的附属
     */
    public String attachment;
    /**
     * 评论的描述
     */
    public String content;
    /**
     * 帖子id
     */
    public long postId;
    /**
     * 类型
     */
    public int type;
    /**
     * 毛圈id
     */
    public long circleId;
    /**
     * 评论类型
     */
    public int reviewType;
    /**
     * 评论的标题
     */
    public String title;
    /**
     * 评论的回复
     */
    public String reply;
    /**
     * 评论的url
     */
    public String url;

}

/*
 * Represents a user's comment, holding its category code, the commenter and an untyped target
 * object. Each getter converts that target into one specific bean on its first call and caches it
 * in a private field, so repeated calls return the same instance. The getters do not check type,
 * so the caller must pick the one that fits the comment's category.
 */
package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

public class UserCommentBean {

	/**
	 * Category codes that callers compare with type.
	 */
	public static final int CATEGORY_ALL = 0;
	public static final int CATEGORY_SHARES = 1;// 晒一晒
	public static final int CATEGORY_MOMENTS = 4;
	public static final int CATEGORY_HELP = 5;
	public static final int CATEGORY_NEWS = 6; // 牧场资讯
	public static final int CATEGORY_PARTY = 7;// 派对资讯

	/** [ 2-原领养 ], [3-婚恋交友],[ 6-牧场资讯 ], [ 7-派对资讯 ] */
	public int type;

	/** 评论目标的原始数据，按类型解析 */
	public Object targetObject;

    /**
     * Lazy caches of targetObject, one per target bean; each is written only by its own getter.
     */
    private UserShareReviewBean userShareReviewBean;
    private UserAdoptCommentBean userAdoptCommentBean;
    private UserMateCommentBean userMateCommentBean;
    private UserMomentsPostCommentBean userMomentsPostCommentBean;
    private UserExpertHelpCommentBean userExpertHelpCommentBean;
    private UserNewsCommentBean userNewsCommentBean;
    private UserPartyCommentBean userPartyCommentBean;

	/**
	 * 评论者
	 */
	public UserBean user;

    //晒一晒
    public UserShareReviewBean getUserShareReviewBean() {
        // Turns targetObject into JSON text and parses that as UserShareReviewBean; the assignment
        // inside return stores the cache. A null result is not cached, so the next call parses
        // again.
        if(userShareReviewBean == null){
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            return userShareReviewBean = GsonUtils.getInstance().parseIfNull(UserShareReviewBean.class, json);
        }
        return userShareReviewBean;
    }

    //原领养
    public UserAdoptCommentBean getUserAdoptCommentBean() {
        // Same lazy parse and caching, targeting UserAdoptCommentBean.
        if(userAdoptCommentBean == null){
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            return userAdoptCommentBean = GsonUtils.getInstance().parseIfNull(UserAdoptCommentBean.class, json);
        }
        return userAdoptCommentBean;
    }

    //婚恋交友
    public UserMateCommentBean getUserMateCommentBean() {
        // Same lazy parse and caching, targeting UserMateCommentBean.
        if(userMateCommentBean == null){
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            return userMateCommentBean = GsonUtils.getInstance().parseIfNull(UserMateCommentBean.class, json);
        }
        return userMateCommentBean;
    }

    //毛圈
    public UserMomentsPostCommentBean getUserMomentsPostCommentBean() {
        // Same lazy parse and caching, targeting UserMomentsPostCommentBean.
        if(userMomentsPostCommentBean == null){
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            return userMomentsPostCommentBean = GsonUtils.getInstance().parseIfNull(UserMomentsPostCommentBean.class, json);
        }
        return userMomentsPostCommentBean;
    }

    //专家询问
    public UserExpertHelpCommentBean getUserExpertHelpCommentBean() {
        // Same lazy parse and caching, targeting UserExpertHelpCommentBean.
        if(userExpertHelpCommentBean == null){
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            return userExpertHelpCommentBean = GsonUtils.getInstance().parseIfNull(UserExpertHelpCommentBean.class, json);
        }
        return userExpertHelpCommentBean;
    }

    //牧场资讯
    public UserNewsCommentBean getUserNewsCommentBean() {
        // Same lazy parse and caching, targeting UserNewsCommentBean.
        if(userNewsCommentBean == null){
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            return userNewsCommentBean = GsonUtils.getInstance().parseIfNull(UserNewsCommentBean.class, json);
        }
        return userNewsCommentBean;
    }

    //派对资讯
    public UserPartyCommentBean getUserPartyCommentBean(){
        // Same lazy parse and caching, targeting UserPartyCommentBean.
        if(userPartyCommentBean == null){
            String json = GsonUtils.getInstance().parseIfNull(targetObject);
            return userPartyCommentBean = GsonUtils.getInstance().parseIfNull(UserPartyCommentBean.class, json);
        }
        return userPartyCommentBean;
    }
}

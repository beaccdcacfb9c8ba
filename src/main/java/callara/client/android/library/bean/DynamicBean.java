/*
 * Wraps one feed item that holds either a share (TYPE_DYNAMIC) or a moment post (TYPE_MOMMENT),
 * and exposes it as a MediaBean by passing each call on to the bean that dynamicType selects. The
 * raw payload in object becomes a typed bean only when first needed: getShareBean or
 * getMomentPostBean turns it into JSON with GsonUtils, parses that JSON as the target class and
 * caches the result. dynamicType must be set before any of these calls. For any other value,
 * getters return 0, false, null, "" or a new empty list, and setters do nothing. The setObject
 * overloads fill object and the cache together, so no parse is needed.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.support.GsonUtils;

import java.io.Serializable;
import java.util.LinkedList;

public class DynamicBean implements Serializable, MediaBean {
	private static final long serialVersionUID = -3569349992125784800L;

    public static final int TYPE_DYNAMIC = 1;
    public static final int TYPE_MOMMENT = 2;

    /**
     * dynamicType is 0 until something sets it, and 0 matches neither branch in the methods that
     * pass calls on.
     */
    public int dynamicType;

	public long choiceTime;
    public String source;
	public int distance;
	public long targetId;
    public long createTime;

	/**
	 * When object holds something other than the typed bean, the getters below convert it by
	 * turning it into JSON and parsing that JSON as ShareBean or MomentPostBean.
	 */
	public Object object;
    /**
     * share and momentPost cache the typed view of object. Nothing stops both from being filled if
     * both getters are called on the same payload.
     */
    private ShareBean share;
    private MomentPostBean momentPost;

    public DynamicBean(){

    }

    public void setDynamicType(int type){
        this.dynamicType = type;
    }

    public void setTargetId(long objectId){
        this.targetId = objectId;
    }

    public ShareBean getShareBean(){
        if(share != null){
            return share;
        }
        // The parsed bean is cached, so later writes such as setLike or setReviewCount change the
        // same instance that later reads see. If parsing gives null, the null check above makes
        // the next call parse again.
        share = GsonUtils.getInstance().parseIfNull(ShareBean.class, GsonUtils.getInstance().parseIfNull(object));
        return share;
    }

    public MomentPostBean getMomentPostBean(){
        if(momentPost != null){
            return momentPost;
        }
        // This works the same way as getShareBean, but parses the payload as a MomentPostBean and
        // caches it in momentPost.
        momentPost = GsonUtils.getInstance().parseIfNull(MomentPostBean.class, GsonUtils.getInstance().parseIfNull(object));
        return momentPost;
    }

	
	/**
	 * This sets the type and the cache but leaves object as it was. Calls that are passed on read
	 * the cached bean, not object.
	 */
	public void setMomentPost(MomentPostBean momentPost) {
        this.momentPost = momentPost;
        this.dynamicType = TYPE_MOMMENT;
	}

    /**
     * This fills the payload and the cache but leaves dynamicType unchanged. Callers such as
     * DynamicGetBean set the type with a separate call.
     */
    public void setObject(ShareBean shareBean){
        this.object = shareBean;
        this.share = shareBean;
    }

    public void setObject(MomentPostBean momentPostBean){
        this.object = momentPostBean;
        this.momentPost = momentPostBean;
    }

	public long getChoiceTime(){
		return choiceTime;
	}
	
	public void setChoiceTime(long choiceTime){
		this.choiceTime = choiceTime;
	}

	public String getSource() { return source;}

	public int getDistance(){
		return distance;
	}

    @Override
    public long getId() {
        // getId reports targetId, not any id inside the wrapped bean, so setTargetId decides the
        // identity of the item.
        return targetId;
    }

    @Override
    public int getDynamicType() {
        return dynamicType;
    }

    @Override
    public int getContentType() {
        // Example: with dynamicType 2 this returns getMomentPostBean().getContentType(), and with
        // dynamicType 0 it returns 0. The typed bean must exist for the chosen type. If parsing
        // gave null, the call on it throws a NullPointerException.
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getContentType();
        } else if(dynamicType == TYPE_MOMMENT) {
            return getMomentPostBean().getContentType();
        }
        return 0;
    }

    @Override
    public int getOpenType() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getOpenType();
        } else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getOpenType();
        }
        return 0;
    }

    @Override
    public String getRedirectUrl() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getRedirectUrl();
        } else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getRedirectUrl();
        }
        // For an unknown type this getter returns "", while the other String getters below return
        // null.
        return "";
    }

    @Override
    public boolean isVideo(){
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().isVideo();
        } else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().isVideo();
        }
        return false;
    }

    @Override
    public boolean isImage(){
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().isImage();
        } else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().isImage();
        }
        return false;
    }

    @Override
    public boolean isText() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().isText();
        } else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().isText();
        }
        return false;
    }

    @Override
    public boolean hasImage(){
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().hasImage();
        } else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().hasImage();
        }
        return false;
    }

    @Override
    public LinkedList<ChoiceDynamicReviewBean> getReviews() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getReviews();
        } else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getReviews();
        }
        // A new empty list is returned on each call, so adding to it changes nothing that is
        // stored.
        return new LinkedList<ChoiceDynamicReviewBean>();
    }

    @Override
    public int getReviewCount() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getReviewCount();
        } else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getReviewCount();
        }
        return 0;
    }

    @Override
    public void setReviewCount(int count) {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            getShareBean().setReviewCount(count);
        } else if(dynamicType == TYPE_MOMMENT){
            getMomentPostBean().setReviewCount(count);
        }
    }

    @Override
    public void removeReview(long reviewId) {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            getShareBean().removeReview(reviewId);
        }  else if(dynamicType == TYPE_MOMMENT){
            getMomentPostBean().removeReview(reviewId);
        }
    }

    @Override
    public LinkedList<ImageUrlBean> getImages() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getImages();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getImages();
        }
        return null;
    }

    @Override
    public int getImageCount() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getImageCount();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getImageCount();
        }
        return 0;
    }

    @Override
    public String getVideoUrl() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getVideoUrl();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getVideoUrl();
        }
        return null;
    }

    @Override
    public String getImageUrl() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getImageUrl();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getImageUrl();
        }
        return null;
    }

    @Override
    public String[] getImageUrls() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getImageUrls();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getImageUrls();
        }
        return null;
    }

    @Override
    public UserBean getUser() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getUser();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getUser();
        }
        return null;
    }

    @Override
    public PetBean getPet() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getPet();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getPet();
        }
        return null;
    }

    @Override
    public void setSpecialAttention(boolean isSpecialAttention) {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            getShareBean().setSpecialAttention(isSpecialAttention);
        }  else if(dynamicType == TYPE_MOMMENT){
            getMomentPostBean().setSpecialAttention(isSpecialAttention);
        }
    }

    @Override
    public void setAttention(boolean isAttention) {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            getShareBean().setAttention(isAttention);
        }  else if(dynamicType == TYPE_MOMMENT){
            getMomentPostBean().setAttention(isAttention);
        }
    }

    @Override
    public int getAttention() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getAttention();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getAttention();
        }
        return 0;
    }

    @Override
    public boolean isSpecialAttention() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().isSpecialAttention();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().isSpecialAttention();
        }
        return false;
    }

    @Override
    public boolean isAttention() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().isAttention();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().isAttention();
        }
        return false;
    }

    @Override
    public String getContent() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getContent();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getContent();
        }
        return null;
    }

    @Override
    public String getAddress() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getAddress();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getAddress();
        }
        return null;
    }

    @Override
    public boolean isLiked() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().isLiked();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().isLiked();
        }
        return false;
    }

    @Override
    public void setLike(boolean like) {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            getShareBean().setLike(like);
        }  else if(dynamicType == TYPE_MOMMENT){
            getMomentPostBean().setLike(like);
        }
    }

    @Override
    public boolean hasReview() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().hasReview();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().hasReview();
        }
        return false;
    }

    @Override
    public LinkedList<UserBean> getLikes() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getLikes();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getLikes();
        }
        return null;
    }

    @Override
    public int getLikeCount() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getLikeCount();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getLikeCount();
        }
        return 0;
    }

    @Override
    public void setLikeCount(int count) {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            getShareBean().setLikeCount(count);
        }  else if(dynamicType == TYPE_MOMMENT){
            getMomentPostBean().setLikeCount(count);
        }
    }

    @Override
    public SelectedToolBean getSelectedToolBean() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getSelectedToolBean();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getSelectedToolBean();
        }
        return null;
    }

    @Override
    public ArticleBean getArticleBean() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getArticleBean();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getArticleBean();
        }
        return null;
    }

    @Override
    public int getViewerCount() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getViewerCount();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getViewerCount();
        }
        return 0;
    }

    @Override
    public boolean isTop() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().isTop();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().isTop();
        }
        return false;
    }

    @Override
    public void setTop(boolean isTop) {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            getShareBean().setTop(isTop);
        }  else if(dynamicType == TYPE_MOMMENT){
            getMomentPostBean().setTop(isTop);
        }
    }

    @Override
    public int getInsertPosition() {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            return getShareBean().getInsertPosition();
        }  else if(dynamicType == TYPE_MOMMENT){
            return getMomentPostBean().getInsertPosition();
        }
        return 0;
    }

    @Override
    public void setInsertPosition(int position) {
        if(dynamicType == DynamicBean.TYPE_DYNAMIC){
            getShareBean().setInsertPosition(position);
        }  else if(dynamicType == TYPE_MOMMENT){
            getMomentPostBean().setInsertPosition(position);
        }
    }
}

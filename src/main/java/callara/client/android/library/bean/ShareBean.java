/*
 * Models one shared post and adapts it to the Poster and MediaBean interfaces. The type code
 * decides where images come from: image posts use url, video posts use attachment as a cover, and
 * other types have none. Several getters fill fields on first use (imageUrls, likes,
 * choiceReviews), and later calls return those stored lists, so later edits to the source fields
 * are not seen. Follow-state calls delegate to the embedded user, and flags such as isTop and
 * isLike are stored as ints but exposed as booleans.
 */
package callara.client.android.library.bean;

import android.content.Context;

import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.support.ImageDisplayer;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ShareBean implements Serializable, Poster , MediaBean{
    private static final long serialVersionUID = -2274834428443769275L;

    /**
     * Codes held in type. isImage, isVideo and isText test 1, 3 and 4. Voice (2) has no predicate
     * here, so getImages gives it no images.
     */
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_VOICE = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;
    public static final int CONTENT_TYPE_TEXT = 4;

    public static final int OPEN_TYPE_WEB = 1;
    public static final int OPEN_TYPE_APP = 2;
    public static final int OPEN_TYPE_WEB_OUTSIDE = 3;

    public long id;
    public long createTime;

    public PetBean pet;
    public UserBean user;
    public int type;
    public LinkedList<ImageUrlBean> imageUrls;

    public LinkedList<UserBean> likes;

    public String content;
    public String url; //图片文件或视频或语音
    public String attachment; //封面
    /**
     * Size string copied into the single ImageUrlBean that getImages builds from url or
     * attachment.
     */
    public String imageSize;
    public String friendName;
    public int friendNum;

    public int isLike;
    public int likeNum; // 点赞的总数
    public int reviewNum; // 评论的总数
    public int recommend; //是否推荐 1推荐
    private int isTop; //是否置顶 1置顶
    private int insertPosition;
    public LinkedList<ShareReviewBean> reviews;
    public String address;
    public long lat;
    public long lng;
    public int openType;
    public String redirectUrl;

    /**
     * Lazily built copy of reviews, filled by getReviews; removeReview keeps it in step with
     * reviews.
     */
    public LinkedList<ChoiceDynamicReviewBean> choiceReviews;

    /**
     * Stored as an int where only 1 reads as true; setTop writes only 1 or 0.
     */
    @Override
    public boolean isTop() {
        return isTop == 1;
    }

    @Override
    public void setTop(boolean isTop) {
        this.isTop = isTop ? 1 : 0;
    }

    @Override
    public int getInsertPosition() {
        return insertPosition;
    }

    @Override
    public void setInsertPosition(int insertPosition) {
        this.insertPosition = insertPosition;
    }


    /**
     * Share posts carry no selected tool, so this returns null.
     */
    @Override
    public SelectedToolBean getSelectedToolBean() {
        return null;
    }

    /**
     * Share posts report no viewers, so this always returns 0.
     */
    @Override
    public int getViewerCount(){
        return 0;
    }

    /**
     * Converts reviews once and caches the result in choiceReviews, so later edits to reviews other
     * than removeReview are not reflected. With no reviews it returns a new empty list each call
     * without caching.
     */
    @Override
    public LinkedList<ChoiceDynamicReviewBean> getReviews(){
        if(choiceReviews != null){
            return choiceReviews;
        }else if(reviews != null && !reviews.isEmpty()){
            choiceReviews = new LinkedList<ChoiceDynamicReviewBean>();
            for(ShareReviewBean review : reviews){
                // Each review is mapped field by field into a new object, but the user and atUser
                // references are shared, not copied.
                ChoiceDynamicReviewBean choiceDynamicReviewBean = new ChoiceDynamicReviewBean();
                choiceDynamicReviewBean.id = review.id;
                choiceDynamicReviewBean.type = review.type;
                choiceDynamicReviewBean.atUser = review.atUser;
                choiceDynamicReviewBean.user = review.user;
                choiceDynamicReviewBean.createTime = review.createTime;
                choiceDynamicReviewBean.content = review.content;
                choiceReviews.add(choiceDynamicReviewBean);
            }
            return choiceReviews;
        }else{
            return new LinkedList<ChoiceDynamicReviewBean>();
        }
    }

    /**
     * Share posts have no article, so this returns null.
     */
    @Override
    public ArticleBean getArticleBean(){
        return null;
    }

    @Override
    public int getReviewCount() {
        return reviewNum;
    }

    @Override
    public void setReviewCount(int reviewCount) {
        reviewNum = reviewCount;
    }

    /**
     * Removes the first review with this id from reviews and from the cached choiceReviews, so
     * getReviews stays consistent. reviewNum is not touched here.
     */
    @Override
    public void removeReview(long id) {
        ShareReviewBean deleteShareReviewBean = null;
        for (ShareReviewBean shareReviewBean : reviews) {
            if (shareReviewBean.id == id) {
                deleteShareReviewBean = shareReviewBean;
                break;
            }
        }
        if (deleteShareReviewBean != null) {
            // Removal by object goes through ShareReviewBean.equals (id and content). The matched
            // element is the first with this id, so no earlier element can compare equal.
            reviews.remove(deleteShareReviewBean);
        }
        if (choiceReviews != null) {
            for (ChoiceDynamicReviewBean choiceReview : choiceReviews) {
                if (choiceReview.id == id) {
                    // Breaking right after the removal is required: continuing the for-each after
                    // remove makes the iterator's next step throw ConcurrentModificationException
                    // whenever elements remain.
                    choiceReviews.remove(choiceReview);
                    break;
                }
            }
        }
    }

    /**
     * Creates and stores an empty list when likes is null, so callers always get the field's own
     * list and additions made to it stay on the bean.
     */
    @Override
    public LinkedList<UserBean> getLikes() {
        if (likes == null) {
            likes = new LinkedList<UserBean>();
        }
        return likes;
    }

    @Override
    public int getLikeCount() {
        return likeNum;
    }

    @Override
    public void setLikeCount(int likeNum) {
        this.likeNum = likeNum;
    }

    @Override
    public int getOpenType() {
        return this.openType;
    }

    @Override
    public String getRedirectUrl() {
        return this.redirectUrl;
    }

    @Override
    public boolean isLiked() {
        return isLike == 1;
    }

    @Override
    public void setLike(boolean like) {
        isLike = like ? 1 : 0;
    }

    @Override
    public boolean hasReview() {
        return reviews != null && !reviews.isEmpty();
    }

    /**
     * This and the follow methods below delegate to user, reading or changing its relation and
     * special flag, so user must be non-null.
     */
    @Override
    public boolean isAttention() {
        return user.isAttentionOrFriend();
    }


    @Override
    public boolean isSpecialAttention() {
        return user.isSpecialAttention();
    }

    /**
     * Returns the raw relation code rather than a boolean; UserBean.setAttention shows how the
     * codes move.
     */
    @Override
    public int getAttention() {
        return user.relation;
    }

    @Override
    public void setAttention(boolean isAttention) {
        user.setAttention(isAttention);
    }

    @Override
    public void setSpecialAttention(boolean isAttention) {
        user.setSpecialAttention(isAttention);
    }

    /**
     * Returns the first entry of getImages, or null when hasImage is false. It may fill imageUrls
     * as a side effect.
     */
    @Override
    public String getImageUrl() {
        return hasImage() ? getImages().get(0).image : null;
    }

    /**
     * Never returns null: it gives an empty array when getImages is empty, else one URL per
     * ImageUrlBean in list order.
     */
    @Override
    public String[] getImageUrls() {
        List<ImageUrlBean> imageUrlBeanList = getImages();
        String[] urls;
        if(!imageUrlBeanList.isEmpty()){
            urls = new String[imageUrlBeanList.size()];
            for(int i = 0 ; i < urls.length ; i++){
                ImageUrlBean imageUrlBean = imageUrlBeanList.get(i);
                urls[i] = imageUrlBean.image;
            }
        }else{
            urls = new String[0];
        }
        return urls;
    }

    /**
     * Gives the empty string, not null, for any non-video post. For video it returns url, which
     * may itself be null.
     */
    @Override
    public String getVideoUrl(){
        return isVideo() ? url : "";
    }

    /**
     * Picks a size variant by screen width in pixels: 960 or more uses getWebPPicUrl, 720 to 959
     * the 640 variant, and below 720 the 480 variant. For example, a 1080-pixel screen takes the
     * first branch and a 720-pixel screen the second.
     */
    public String getBigImageUrl(Context context) {
        if (context.getResources().getDisplayMetrics().widthPixels >= 960) {
            return ImageDisplayer.getWebPPicUrl(getImageUrl());
        } else if (context.getResources().getDisplayMetrics().widthPixels >= 720) {
            return ImageDisplayer.getWebPWh640PicUrl(getImageUrl());
        } else {
            return ImageDisplayer.getWebP480PicUrl(getImageUrl());
        }
    }

    /**
     * 获取小图路径
     */
    public String getSmallImageUrl() {
        return ImageDisplayer.getWebPWh160PicUrl(getImageUrl());
    }

    /**
     * 获取web用图
     */
    public String getWebImageUrl() {
        return ImageDisplayer.getSS300PicUrl(getImageUrl());
    }

    @Override
    public boolean isImage(){
        return type == CONTENT_TYPE_IMAGE;
    }

    @Override
    public boolean isText(){
        return type == CONTENT_TYPE_TEXT;
    }

    @Override
    public boolean isVideo(){
        return type == CONTENT_TYPE_VIDEO;
    }

    /**
     * Image posts use imageUrls or else wrap url, and video posts use imageUrls or else wrap the
     * attachment cover. A wrapped single entry is stored in imageUrls, so later calls return it
     * and ignore later changes to url or attachment. Other types, or posts with no source, get a
     * fresh empty list that is not stored.
     */
    @Override
    public LinkedList<ImageUrlBean> getImages(){
        if(isImage()){
            if (imageUrls != null && !imageUrls.isEmpty()) {
                return imageUrls;
            } else if (url != null) {
                ImageUrlBean imageUrlBean = new ImageUrlBean();
                imageUrlBean.image = url;
                imageUrlBean.size = imageSize;
                imageUrls = new LinkedList<ImageUrlBean>();
                imageUrls.add(imageUrlBean);
                return imageUrls;
            }
        }else if(isVideo()){
            if (imageUrls != null && !imageUrls.isEmpty()) {
                return imageUrls;
            }else if (attachment != null) {
                ImageUrlBean imageUrlBean = new ImageUrlBean();
                imageUrlBean.image = attachment;
                imageUrlBean.size = imageSize;
                imageUrls = new LinkedList<ImageUrlBean>();
                imageUrls.add(imageUrlBean);
                return imageUrls;
            }
        }
        return new LinkedList<ImageUrlBean>();
    }

    @Override
    public UserBean getUser() {
        return user;
    }

    @Override
    public PetBean getPet() {
        return pet;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Always TYPE_DYNAMIC, whatever the content type.
     */
    @Override
    public int getDynamicType() {
        return DynamicBean.TYPE_DYNAMIC;
    }

    @Override
    public int getContentType() {
        return type;
    }

    /**
     * Counts through getImages. For example, an image post with only url set counts as 1, and the
     * call stores the wrapped entry in imageUrls.
     */
    @Override
    public int getImageCount() {
        return getImages() == null ? 0 : getImages().size();
    }

    /**
     * Uses the same sources as getImages without building a list. Image posts need url or a
     * non-empty imageUrls, and video posts need attachment or a non-empty imageUrls. Text and
     * voice posts are always false.
     */
    @Override
    public boolean hasImage() {
        boolean hasImage = false;
        if(isImage()){
            if(url != null || imageUrls != null && !imageUrls.isEmpty()){
                hasImage = true;
            }
        }else if(isVideo()){
            if(attachment != null || imageUrls != null && !imageUrls.isEmpty()){
                hasImage = true;
            }
        }
        return hasImage;
    }
}

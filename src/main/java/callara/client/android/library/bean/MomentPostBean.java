/*
 * Model of one circle or topic post that serves both the Poster and MediaBean views used by shared
 * feed code. Server flags are ints where 1 means true, kept behind boolean accessors, and the type
 * field holds the content type code that drives isImage, isText and isVideo. Reviews arrive as
 * MomentPostReviewBean in reviewList and are converted lazily into the ChoiceDynamicReviewBean
 * list the shared code reads. removeReview edits both lists so they stay in step. A null circle
 * marks a topic post, which getTypeText and getSourceId both rely on.
 */
package callara.client.android.library.bean;

import android.content.Context;

import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.support.ImageDisplayer;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class MomentPostBean implements Serializable, Poster, MediaBean {

    /**
     * Content type codes stored in type. Voice has a code but no is* check.
     */
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_VOICE = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;
    public static final int CONTENT_TYPE_TEXT= 4;

	private static final long serialVersionUID = 3818789014380248372L;

    /**
     * Listing category codes. They overlap the content type codes numerically (TYPE_NEW and
     * CONTENT_TYPE_VOICE are both 2), so do not mix them.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_ESSENCE = 1;
    public static final int TYPE_NEW = 2;


    public long id;
    /**
     * Reachable only through the get and set pair; the bean gives it no meaning of its own.
     */
    private int insertPosition;
    /**
     * Holds a CONTENT_TYPE_* code, not a TYPE_* listing code.
     */
    public int type;
    public long lat;
    public long lng;
    public String address;
    public String content;
    public UserBean user;
    public PetBean pet;

    public LinkedList<ImageUrlBean> imageUrls;
    /**
     * Returned by getVideoUrl.
     */
    public String attachment;
    public int openType;
    public String redirectUrl;
    public SelectedToolBean selectedTool;
    public int likeNum;
    public int reviewCount;

    /**
     * Source for getReviews, which builds choiceReviews from it on first use and then returns that
     * list.
     */
    public LinkedList<MomentPostReviewBean> reviewList;
    public LinkedList<ChoiceDynamicReviewBean> choiceReviews;
    public LinkedList<UserBean> likes;
    /**
     * 1 means liked; setLike writes 1 or 0.
     */
    public int isLike;

    public int pageViews;
    public ArticleBean article;
    public long createTime;
    /**
     * 1 means essence, read through isEssence; isTop and isHot below use the same encoding.
     */
    private int isEssence;

    /**
     * Null means the post came from a topic, which switches getTypeText and getSourceId to read
     * topics instead.
     */
    public MomentBean circle;
    private int isTop;
    private int isHot;
    public LinkedList<TagBean> tags;
    public long extTime;

    public int isCollect;

    public LinkedList<TopicBean> topics;
    public long replyTime;

    public LinkedList<MomentPostBean> recommendPostList;

    /**
     * Builds the 160-size WebP variant from the first image URL, which is null when there are no
     * images.
     */
    public String getSmallImageUrl(){
        return ImageDisplayer.getWebPWh160PicUrl(getImageUrl());
    }

    /**
     * Label for the post's source: the first topic's title when circle is null, otherwise the
     * circle name. It returns an empty string when that source is missing, e.g. circle is null and
     * topics is empty.
     */
    public String getTypeText() {
        if (isFromTopic()) {
            if (topics != null && topics.size() > 0) {
                return topics.get(0).title;
            }
        } else {
            if (circle != null) {
                return circle.circleName;
            }
        }

        return "";
    }

    public boolean isFromTopic() {
        return circle == null;
    }

    public boolean isEssence() {
        return isEssence == 1;
    }

    public boolean isTop(){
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
    public void setInsertPosition(int position) {
        insertPosition = position;
    }

    public boolean isHot(){
        return isHot == 1;
    }
    public boolean isCollected(){return isCollect == 1;}
    public void setCollected(boolean collected){
        this.isCollect = collected ? 1 : 0;
    }

    /**
     * Unlike getTypeText, this has no fallback. With circle null, topics must be non-null and
     * non-empty, or get(0) throws.
     */
    public long getSourceId() {
        return isFromTopic() ? topics.get(0).id : circle.id;
    }

    @Override
    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }

    @Override
    public LinkedList<ChoiceDynamicReviewBean> getReviews() {
        // Conversion is cached on first call; removeReview removes from the cache too, but other
        // later edits to reviewList are not reflected once choiceReviews exists.
        if (choiceReviews != null) {
            return choiceReviews;
        }
        // This empty result is a fresh list that is not cached, so a later call will try the
        // conversion again.
        if (reviewList == null || reviewList.isEmpty()) {
            return new LinkedList<ChoiceDynamicReviewBean>();
        }

        choiceReviews = new LinkedList<ChoiceDynamicReviewBean>();
        for (MomentPostReviewBean review : reviewList) {
            ChoiceDynamicReviewBean choiceDynamicReviewBean = new ChoiceDynamicReviewBean();
            // atUser is set to null because MomentPostReviewBean has no such field; reviewTime
            // becomes createTime.
            choiceDynamicReviewBean.id = review.id;
            choiceDynamicReviewBean.type = review.type;
            choiceDynamicReviewBean.atUser = null;
            choiceDynamicReviewBean.user = review.user;
            choiceDynamicReviewBean.createTime = review.reviewTime;
            choiceDynamicReviewBean.content = review.content;
            choiceReviews.add(choiceDynamicReviewBean);
        }
        return choiceReviews;
    }

    @Override
    public int getReviewCount() {
        return reviewCount;
    }

    @Override
    public void setReviewCount(int count) {
        reviewCount = count;
    }

    @Override
    public void removeReview(long reviewId) {
        // Requires reviewList to be non-null, or the for-each throws. Each list loses only its
        // first match by id, and reviewCount is left unchanged for the caller to update through
        // setReviewCount.
        MomentPostReviewBean deleteMomentPostReviewBean = null;
        for (MomentPostReviewBean momentPostReviewBean : reviewList) {
            if (momentPostReviewBean.id == reviewId) {
                deleteMomentPostReviewBean = momentPostReviewBean;
                break;
            }
        }
        if (deleteMomentPostReviewBean != null) {
            reviewList.remove(deleteMomentPostReviewBean);
        }
        // Editing the cached list keeps getReviews in step. The break right after remove stops the
        // for-each before it can iterate a modified list.
        if (choiceReviews != null) {
            for (ChoiceDynamicReviewBean choiceReview : choiceReviews) {
                if (choiceReview.id == reviewId) {
                    choiceReviews.remove(choiceReview);
                    break;
                }
            }
        }
    }

    @Override
    public LinkedList<UserBean> getLikes() {
        // Creates and stores an empty list on first use, so callers can add likers without a null
        // check and later calls see the same list.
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
    public void setLikeCount(int count) {
        likeNum = count;
    }

    @Override
    public int getOpenType() {
        return openType;
    }

    @Override
    public String getRedirectUrl() {
        return redirectUrl;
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
        return reviewList != null && !reviewList.isEmpty();
    }

    @Override
    public String getImageUrl() {
        // URL of the first image, or null when there are none.
        return hasImage() ? imageUrls.get(0).image : null;
    }

    @Override
    public String[] getImageUrls() {
        // Returns an empty array when imageUrls is null, as getImageCount and hasImage guard it.
        List<ImageUrlBean> imageUrlBeanList = getImages();
        if (imageUrlBeanList != null && !imageUrlBeanList.isEmpty()) {
            String[] imageUrls = new String[imageUrlBeanList.size()];
            for (int i = 0; i < imageUrls.length; i++) {
                ImageUrlBean imageUrlBean = imageUrlBeanList.get(i);
                imageUrls[i] = imageUrlBean.image;
            }
            return imageUrls;
        } else {
            return new String[]{};
        }
    }

    /**
     * Chooses an image size by screen width. A screen 1080 px wide gets the full WebP URL, 720 px
     * gets the 640 variant, and 480 px gets the 480 variant.
     */
    public String getBigImageUrl(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width >= 960 ? ImageDisplayer.getWebPPicUrl(getImageUrl()) : width >= 720 ? ImageDisplayer.getWebPWh640PicUrl(getImageUrl()) : ImageDisplayer.getWebP480PicUrl(getImageUrl());
    }

    @Override
    public String getVideoUrl() {
        return attachment;
    }

    @Override
    public int getImageCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isImage() {
        return type == CONTENT_TYPE_IMAGE;
    }

    @Override
    public boolean isText() {
        return type == CONTENT_TYPE_TEXT;
    }

    @Override
    public boolean isVideo() {
        return type == CONTENT_TYPE_VIDEO;
    }

    @Override
    public int getDynamicType() {
        // Every post reports the same dynamic type, whatever its content type.
        return DynamicBean.TYPE_MOMMENT;
    }

    @Override
    public LinkedList<ImageUrlBean> getImages() {
        return imageUrls;
    }

    @Override
    public String getContent() {
        // Prefixes the text with each topic title in order, with no separator. For example, topics
        // "A" and "B" with content "hi" give "ABhi". A null content appends the text "null".
        StringBuilder sb = new StringBuilder();
        if (topics != null && topics.size() > 0) {
            for (TopicBean topicBean : topics) {
                sb.append(topicBean.title);
            }
        }
        sb.append(content);
        return sb.toString();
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

    @Override
    public UserBean getUser() {
        return user;
    }

    @Override
    public PetBean getPet() {
        return pet;
    }

    @Override
    public int getContentType() {
        return type;
    }

    @Override
    public boolean isAttention() {
        // The attention methods here forward to user, so user must be non-null.
        return user.isAttentionOrFriend();
    }

    @Override
    public boolean isSpecialAttention() {
        return user.isSpecialAttention();
    }

    @Override
    public int getAttention() {
        // Returns the raw relation code held by the user.
        return user.relation;
    }

    @Override
    public void setAttention(boolean attention) {
        user.setAttention(attention);
    }

    @Override
    public void setSpecialAttention(boolean specialAttention) {
        user.setSpecialAttention(specialAttention);
    }

    @Override
    public SelectedToolBean getSelectedToolBean() {
        return selectedTool;
    }

    @Override
    public ArticleBean getArticleBean() {
        return article;
    }

    @Override
    public int getViewerCount() {
        return pageViews;
    }

}

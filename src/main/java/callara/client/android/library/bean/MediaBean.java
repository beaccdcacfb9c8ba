/*
 * Common contract for a feed item, so shared list and detail code can read media, author, pet,
 * attention, pin state, reviews, likes and view counts without knowing the concrete bean.
 * Implementers such as MomentPostBean back it with their own fields, and their setters write those
 * fields in place. The insert position pair only stores a list slot for callers.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;

import java.util.LinkedList;

public interface MediaBean {
    public abstract boolean hasImage();
    public abstract int getImageCount();
    public abstract boolean isImage();
    public abstract boolean isText();
    public abstract boolean isVideo();
    public abstract int getDynamicType();
    public abstract String getVideoUrl();
    public abstract String getImageUrl();
    public abstract String[] getImageUrls();
    public abstract LinkedList<ImageUrlBean> getImages();
    public abstract UserBean getUser();
    public abstract String getContent();
    public abstract String getAddress();
    public abstract long getId();
    public abstract PetBean getPet();
    public abstract int getContentType();

    /**
     * In MomentPostBean these attention methods forward to getUser(), so the user must be set.
     */
    public abstract boolean isAttention();
    public abstract boolean isSpecialAttention();
    public abstract int getAttention();
    public abstract void setAttention(boolean attention);
    public abstract void setSpecialAttention(boolean specialAttention);
    public abstract boolean isTop();
    public abstract void setTop(boolean top);

    public abstract int getInsertPosition();
    public abstract void setInsertPosition(int position);

    /**
     * getReviews exposes reviews as ChoiceDynamicReviewBean, while removeReview works by review
     * id. The count is kept separately through setReviewCount.
     */
    public abstract boolean hasReview();
    public abstract LinkedList<ChoiceDynamicReviewBean> getReviews();
    public abstract void setReviewCount(int count);
    public abstract int getReviewCount();
    public abstract void removeReview(long reviewId);

    public abstract int getLikeCount();
    public abstract void setLikeCount(int count);
    public abstract int getOpenType();
    public abstract String getRedirectUrl();
    public abstract boolean isLiked();
    public abstract void setLike(boolean like);
    public abstract LinkedList<UserBean> getLikes();

    public abstract int getViewerCount();
    public abstract ArticleBean getArticleBean();
    public abstract SelectedToolBean getSelectedToolBean();
}

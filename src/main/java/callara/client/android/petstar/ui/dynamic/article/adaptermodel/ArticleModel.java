/*
 * Abstract list row for an article, built either from a DynamicBean or from a MomentPostBean that
 * it wraps into a DynamicBean of dynamic type 2. bind fills the cover, viewer count, title,
 * summary and pinned flags from the wrapped article and wires the clicks. Tapping the row or
 * single-tapping the cover calls onClickContent; double-tapping the cover calls onClickLike and
 * plays a heart animation when that returns true. Subclasses supply both callbacks, and the caller
 * passes in the layout id.
 */
package callara.client.android.petstar.ui.dynamic.article.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicUtils;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

abstract public class ArticleModel
        extends YCEpoxyModelWithHolder<ArticleModel.ArticleModelHolder>
        implements IYCModel<MediaBean> {
    /**
     * A single tap opens the content. A double tap plays the heart only when the subclass's
     * onClickLike returns true, so a refused like shows nothing.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener(){

        @Override
        public void OnSingleClick(View v) {
            onClickContent(mDynamicBean);
        }

        @Override
        public void OnDoubleClick(View v) {
            if (onClickLike(mDynamicBean)){
                showLikeAnim();
            }
        }
    };
    /**
     * Attached to the whole row through setItemOnClickListener.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            onClickContent(mDynamicBean);
        }
    };

    /**
     * Returns the full-screen layout when the flag is true, and the regular list layout otherwise.
     */
    public static int getLayoutId(boolean attentionFullScreen) {
        return attentionFullScreen?R.layout.article_list_model_full:R.layout.article_list_model;
    }

    /**
     * Set to 1 when the model is built from a DynamicBean and 2 when it is built from a
     * MomentPostBean; getData uses it to decide what to return.
     */
    private int mType;
    private DynamicBean mDynamicBean;
    private int mLayoutId;
    public ArticleModel(DynamicBean article,int layoutId) {
        mType = 1;
        this.mDynamicBean = article;
        mLayoutId = layoutId;
    }
    /**
     * Wraps the post with dynamic type 2, the target id taken from post.id, and the post itself as
     * the object, so bind can read the article through a DynamicBean in both cases. post must be
     * non-null.
     */
    public ArticleModel(MomentPostBean post,int layoutId) {
        mType = 2;
        DynamicBean dynamicBean = new DynamicBean();
        dynamicBean.setDynamicType(2);
        dynamicBean.setTargetId(post.id);
        dynamicBean.setObject(post);
        this.mDynamicBean = dynamicBean;
        mLayoutId = layoutId;
    }

    /**
     * Replaces the DynamicBean but leaves mType as it was, so a model built from a post keeps
     * returning getMomentPostBean from getData.
     */
    public void setup(DynamicBean dynamicBean){
        mDynamicBean = dynamicBean;
    }

    @Override
    protected ArticleModelHolder createNewHolder() {
        return new ArticleModelHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return mLayoutId;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public MediaBean getData() {
        // Type 1 returns the DynamicBean itself, which the return type shows to be a MediaBean;
        // type 2 returns the post held inside it.
        if (mType == 1){
            return mDynamicBean;
        }else if (mType == 2){
            return mDynamicBean.getMomentPostBean();
        }
        return null;
    }

    @Override
    public void bind(ArticleModelHolder holder) {
        super.bind(holder);
        // When there is no DynamicBean, or it carries no article, every view and listener is left
        // as it was.
        ArticleBean mArticleBean = mDynamicBean == null?null:mDynamicBean.getArticleBean();
        if (mArticleBean != null) {
            // With no images the icon is cleared, so a recycled row does not show the
            // previous image.
            if (mArticleBean.imageUrls != null&&!mArticleBean.imageUrls.isEmpty()){
                ImageUrlBean imageUrlBean = mArticleBean.imageUrls.get(0);
                holder.icon.setImageURI(imageUrlBean.image);
            } else {
                holder.icon.setImageURI((String) null);
            }
            holder.viewerNumber.setText(String.valueOf(mDynamicBean.getViewerCount()));
            holder.title.setText(mArticleBean.title);
            holder.summary.setText(mArticleBean.summary);
            // The heart overlay is hidden on every bind; only showLikeAnim makes it visible.
            holder.likeIconView.setVisibility(View.GONE);

            // Pinned items show both flag views; all other items hide both.
            if (mDynamicBean.isTop()) {
                holder.flagLine.setVisibility(View.VISIBLE);
                holder.flagTop.setVisibility(View.VISIBLE);
            } else {
                holder.flagLine.setVisibility(View.GONE);
                holder.flagTop.setVisibility(View.GONE);
            }
            // The listeners are set again on each bind and read this model's mDynamicBean when
            // tapped, so they act on whatever bean the model holds at that moment.
            ViewUtils.registerDoubleClickListener(holder.icon,mShareThumbViewOnDoubleClickListener);
            holder.setItemOnClickListener(mOnClickListener);
        }
    }

    /**
     * Called when the row is tapped or the cover is single-tapped.
     */
    abstract public void onClickContent(DynamicBean dynamic);
    /**
     * Returns whether the like succeeded; true starts the heart animation.
     */
    abstract public boolean onClickLike(DynamicBean dynamic);

    /**
     * Picks a random heart image and runs four animators together. Alpha, scaleX and scaleY go
     * from 0 to 1 over 200 ms, while a fade from 1 to 0 starts after 500 ms and runs for the
     * default 300 ms. The heart pops in, holds, and is gone about 800 ms after the start.
     * Visibility changes are posted to the view's queue, and any exception from them is only
     * printed.
     */
    private void showLikeAnim() {
        getHolder().likeIconView.setImageResource(DynamicUtils.getRandomHeartImageResource());
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator ivLikeHideAnimator = ObjectAnimator.ofFloat(getHolder().likeIconView,
                "alpha", new float[]{1.0f, 0.0f});
        ivLikeHideAnimator.setStartDelay(500);
        animatorSet.playTogether(ObjectAnimator.ofFloat(getHolder().likeIconView, "alpha", new float[]{0.0f, 1.0f}).setDuration((long) 200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleX", new float[]{0.0f, 1.0f}).setDuration((long) 200),
                ObjectAnimator.ofFloat(getHolder().likeIconView, "scaleY", new float[]{0.0f, 1.0f}).setDuration((long) 200),
                ivLikeHideAnimator);
        // The start callback makes the icon visible. The end, cancel and repeat callbacks all make
        // it INVISIBLE rather than GONE, whereas bind resets it to GONE.
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            public void onAnimationEnd(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            public void onAnimationCancel(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            public void onAnimationRepeat(Animator animation) {
                getHolder().likeIconView.post(new Runnable() {
                    public void run() {
                        try {
                            getHolder().likeIconView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        animatorSet.start();
    }

    /**
     * Looks up the seven views once per row view. In whichever layout getDefaultLayout returns,
     * flag_line and flag_top must be TextViews and like_icon an ImageView.
     */
    class ArticleModelHolder extends YCEpoxyHolder {

        FrescoImageView icon;
        TextView flagLine;
        TextView flagTop;
        TextView viewerNumber;
        TextView title;
        TextView summary;
        ImageView likeIconView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            flagLine = (TextView) itemView.findViewById(R.id.flag_line);
            flagTop = (TextView) itemView.findViewById(R.id.flag_top);
            viewerNumber = (TextView) itemView.findViewById(R.id.viewer_number);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.summary);
            likeIconView = (ImageView)itemView.findViewById(R.id.like_icon);
        }
    }
}

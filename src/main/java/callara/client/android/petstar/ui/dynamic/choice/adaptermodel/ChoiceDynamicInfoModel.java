/*
 * Binds one row of a selected dynamic's detail list: the like avatars and count, a review preview,
 * and the like, comment and share buttons. bind fills the like section and then the review section
 * from the DynamicBean given at construction. It then points every button, and the row itself, at
 * one listener that picks an abstract callback by view id. The like and unlike animations play
 * only when onClickLike returns true. Both cancel the unlike AnimatorSet first. Most steps read
 * the Activity through a weak reference and return early once it is gone.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import callara.client.android.petstar.ui.dynamic.choice.view.ChoiceDynamicReviewListView;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.ShareLikeAnimView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.utils.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 精选动态详情
 */
public abstract class ChoiceDynamicInfoModel extends YCEpoxyModelWithHolder<ChoiceDynamicInfoModel.ChoiceDynamicInfoHolder> implements IYCModel<DynamicBean> {

    /**
     * Held weakly so that a model kept by the list does not keep the Activity reachable, which is
     * why each use calls get() again.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * The bean is read at bind time and at click time, so changes to its likes or reviews show
     * only on a later bind.
     */
    private DynamicBean mDynamicBean;

    public ChoiceDynamicInfoModel(Activity activity, DynamicBean dynamicBean) {
        this.mActivityRef = new WeakReference<>(activity);
        this.mDynamicBean = dynamicBean;
    }

    @Override
    protected ChoiceDynamicInfoHolder createNewHolder() {
        return new ChoiceDynamicInfoHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.choice_dynamic_info_model;
    }

    @Override
    public DynamicBean getData() {
        return mDynamicBean;
    }

    @Override
    public boolean needPayload() {
        return true;
    }

    @Override
    public void bind(ChoiceDynamicInfoHolder holder) {
        super.bind(holder);
        // Both helpers read views through getHolder() rather than through the holder argument.
        bindLikeData();
        bindReviewData();
        holder.shareTo.setOnClickListener(mOnClickListener);
        holder.like.setOnClickListener(mOnClickListener);
        holder.comment.setOnClickListener(mOnClickListener);
        holder.moreReview.setOnClickListener(mOnClickListener);
        // The row's item view shares the listener, and onSafeClick tells it apart by comparing
        // getItemView().getId().
        setOnItemClickListener(mOnClickListener);
    }

    //绑定评论数据
    private void bindReviewData() {
        // Returns without touching any view once the Activity is gone, so the row keeps whatever
        // it showed before.
        if (mActivityRef.get() == null) {
            return;
        }
        // Only this view is checked for null; the other holder views are used without a check.
        if (getHolder().reviewListLayout != null) {
            if (mDynamicBean.getReviews() == null
                    || mDynamicBean.getReviews().isEmpty()) {
                getHolder().reviewListLayout.setVisibility(View.GONE);
            } else {
                getHolder().reviewListLayout.setVisibility(View.VISIBLE);
                getHolder().reviewListLayout.bindData(mActivityRef.get(), mDynamicBean);
            }
        }

        // The "more" link appears only when the total count is above the preview limit. If the
        // limit were 3, a count of 5 would show it and a count of 3 would hide it.
        getHolder().moreReview.setVisibility(mDynamicBean.getReviewCount() > ChoiceDynamicReviewListView.mReviewItemMaxNum ?
                View.VISIBLE : View.GONE);
        // The colour is looked up by key through SkinManager with a resource fallback, and it is
        // applied again on each bind.
        getHolder().moreReview.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
        // The total review count is formatted into the text even when the link is hidden.
        getHolder().moreReview.setText(String.format(PetStringUtil.getString(R.string.pet_text_1174),
                mDynamicBean.getReviewCount()));
    }

    //绑定点赞数据
    private void bindLikeData() {
        if (mActivityRef.get() == null) {
            return;
        }
        // The avatar strip is hidden when the like list is null or empty, so setLikeView only ever
        // runs with at least one like.
        if (mDynamicBean.getLikes() == null ||
                mDynamicBean.getLikes().isEmpty()) {
            getHolder().likeUserLayout.setVisibility(View.GONE);
        } else {
            getHolder().likeUserLayout.setVisibility(View.VISIBLE);
            setLikeView();
        }

        // The icon follows the bean's isLiked flag. The click handler never changes this image, so
        // it updates only on a later bind.
        if (mDynamicBean.isLiked()) {
            getHolder().like.setImageResource(R.drawable.choice_like_light_icon);
        } else {
            getHolder().like.setImageResource(R.drawable.choice_like_grey_icon);
        }
    }

    /**
     * One listener for every clickable view in the row; it picks the callback by matching the
     * clicked view's id.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // isLiked is read before onClickLike runs. A liked dynamic therefore gets the unlike
            // animation even if the callback flips the flag. The callback's return value decides
            // whether any animation plays.
            if (v.getId() == getHolder().like.getId()) {
                if (mDynamicBean.isLiked()) {
                    boolean isDispatchLast = onClickLike(mDynamicBean);
                    if (isDispatchLast) {
                        showUnLikeAnim(null);
                    }
                } else {
                    boolean isDispatchLast = onClickLike(mDynamicBean);
                    if (isDispatchLast) {
                        showLikeAnim();
                    }
                }
            } else if (v.getId() == getHolder().shareTo.getId()) {
                onClickShareTo(mDynamicBean);
            } else if (v.getId() == getHolder().comment.getId()) {
                onClickComment(mDynamicBean);
            } else if (v.getId() == getHolder().moreReview.getId()) {
                onClickMoreComment(mDynamicBean);
            } else if (v.getId() == getHolder().getItemView().getId()) {
                onClickContent(mDynamicBean);
            }
        }
    };

    /**
     * Shows at most three like avatars plus a formatted like count, and wires taps on each avatar
     * and on the count.
     */
    private void setLikeView() {
        List<UserBean> likes = mDynamicBean.getLikes();
        final List<UserBean> finalLikes = new ArrayList<>();
        int likeSize = likes.size();
        // With 5 likes, only the first three users are copied. With 2 likes, both are copied and
        // the third slot is hidden by the loop below.
        if (likeSize > 3) {//超过3个时只显示前3个点赞头像
            finalLikes.add(likes.get(0));
            finalLikes.add(likes.get(1));
            finalLikes.add(likes.get(2));
        } else {//在4个以内，显示点赞的所有头像
            finalLikes.addAll(likes);
        }
        // The loop runs over all three slots so that unused ones are set to GONE and a recycled
        // row does not keep an older avatar.
        for (int i = 0; i < 3; i++) {
            if (i < finalLikes.size()) {
                final UserBean userBean = finalLikes.get(i);
                getHolder().mIcons[i].setVisibility(View.VISIBLE);
                getHolder().mIcons[i].showUser(userBean, ImageRequest.RequestLevel.DISK_CACHE, false);
                // A new listener is made for each slot on each bind; it captures that slot's user
                // and opens their space.
                getHolder().mIcons[i].setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        if (mActivityRef.get() != null) {
                            UserSpaceActivity.launch(mActivityRef.get(), userBean.uid, userBean);
                        }
                    }
                });
            } else {
                getHolder().mIcons[i].setVisibility(View.GONE);
            }
        }

        // The count is capped by its digit count. 1234567 has seven digits and shows as "999999+",
        // while 999999 is shown as it is.
        String likeCount = String.valueOf(mDynamicBean.getLikeCount()).length() > 6 ? "999999+" : String.valueOf(mDynamicBean.getLikeCount());
        String likeCountText = String.format(PetStringUtil.getString(R.string.like_count_format), likeCount);
        getHolder().likeCount.setText(likeCountText);
        // Tapping the count opens the full like list for this dynamic's owner, type and id, and
        // logs a statistics event.
        getHolder().likeCount.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mActivityRef.get() != null) {
                    DynamicLikesActivity.launch(mActivityRef.get(), mDynamicBean.getUser().uid,
                            mDynamicBean.getDynamicType(), mDynamicBean.getId());
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENT_SHARE_DETAIL_MORE_LIKE_LIST);
                }
            }
        });

    }

    /**
     * Shared by both animations so that either one can cancel a running unlike set.
     */
    private AnimatorSet mHideLikeAnimatorSet;

    //展示点赞动画
    private void showLikeAnim() {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        // Any exception thrown while building the overlay is printed, and the like animation is
        // then skipped.
        try {
            ViewGroup vp = getViewGroup(mActivityRef.get());
            // Removes a wrapper left by an earlier like before adding a new one, so repeated likes
            // do not stack overlays.
            removePlayView(vp, R.id.like_anim_view);
            // A full-size RelativeLayout is added to the content view as a wrapper. removePlayView
            // later removes this wrapper, not just the animation view.
            RelativeLayout relativeLayout = new RelativeLayout(mActivityRef.get());
            ViewGroup.LayoutParams lpParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vp.addView(relativeLayout, lpParent);
            ShareLikeAnimView playerView = new ShareLikeAnimView(mActivityRef.get());
            playerView.setId(R.id.like_anim_view);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 100), ScreenUtils.dp2px(BaseApplication.app, 200));
            int[] location = new int[2];
            getHolder().heartRight.getLocationInWindow(location);
            // The view sits above heartRight in the window. If the heart is at y=1000 px on a
            // density-3 screen, 220 dp is 660 px, so topMargin is 340 px and the 200 dp (600 px)
            // view ends at 940 px. leftMargin is a fixed 200 dp whatever the heart's x.
            lp.topMargin = location[1] - ScreenUtils.dp2px(BaseApplication.app, 220);
            lp.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 200);
            relativeLayout.addView(playerView, lp);
            playerView.starLikeAnim(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removes the wrapper when the animation ends. A cancelled animation leaves it
                    // in place until the next like removes it.
                    ViewGroup vp = getViewGroup(mActivityRef.get());
                    removePlayView(vp, R.id.like_anim_view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the content frame of the Activity that CommonUtil.scanForActivity resolves from the
     * given one.
     */
    private ViewGroup getViewGroup(Activity activity) {
        return (ViewGroup) CommonUtil.scanForActivity(activity).findViewById(android.R.id.content);
    }

    /**
     * Looks up the view by id and removes its parent from vp, which is the RelativeLayout wrapper
     * added in showLikeAnim.
     */
    private void removePlayView(ViewGroup vp, int id) {
        View old = vp.findViewById(id);
        if (old != null && old.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) old.getParent();
            vp.removeView(viewGroup);
        }
    }


    /**
     * 显示取消点赞动画
     */
    private void showUnLikeAnim(Animator.AnimatorListener listener) {
        // The click handler passes null here, so the forwarding calls in the left heart's listener
        // are then skipped.
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        // Over 1000 ms the left heart rotates to -90°, fades from 0.8 to 0, and moves 60 px left
        // and 60 px down.
        ObjectAnimator rotationXAnimLeft = ObjectAnimator.ofFloat(getHolder().heartLeft, "rotation", 0f, -90f).setDuration(1000);
        ObjectAnimator alphaAnimLeft = ObjectAnimator.ofFloat(getHolder().heartLeft, "alpha", 0.8f, 0.0f).setDuration(1000);
        ObjectAnimator translationXAnimLeft = ObjectAnimator.ofFloat(getHolder().heartLeft, "translationX", 0f, -60f).setDuration(1000);
        ObjectAnimator translationYAnimLeft = ObjectAnimator.ofFloat(getHolder().heartLeft, "translationY", 0f, 60f).setDuration(1000);
        translationYAnimLeft.setDuration(1000);
        // Visibility is driven only by the translationY animators. All eight animators start
        // together with the same duration, so these listeners show each heart at the start and
        // hide it on end, cancel or repeat.
        translationYAnimLeft.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (getHolder().heartLeft != null) {
                    getHolder().heartLeft.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getHolder().heartLeft != null) {
                    getHolder().heartLeft.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (getHolder().heartLeft != null) {
                    getHolder().heartLeft.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (getHolder().heartLeft != null) {
                    getHolder().heartLeft.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        // The right heart fades from 0.8 to 0, moves from 10 to 70 px right and 80 px down, and
        // rotates to 90°. Unlike the left heart, it forwards nothing to the caller's listener.
        ObjectAnimator alphaAnimRight = ObjectAnimator.ofFloat(getHolder().heartRight, "alpha", 0.8f, 0.0f).setDuration(1000);
        ObjectAnimator translationXAnimRight = ObjectAnimator.ofFloat(getHolder().heartRight, "translationX", 10f, 70f).setDuration(1000);
        ObjectAnimator rotationXAnimRight = ObjectAnimator.ofFloat(getHolder().heartRight, "rotation", 0f, 90f).setDuration(1000);
        ObjectAnimator translationYAnimRight = ObjectAnimator.ofFloat(getHolder().heartRight, "translationY", 0f, 80f).setDuration(1000);
        translationYAnimRight.setDuration(1000);
        translationYAnimRight.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each visibility change on the right heart is wrapped so that an exception is
                // printed instead of thrown from the animation callback.
                try {
                    if (getHolder().heartRight != null) {
                        getHolder().heartRight.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (getHolder().heartRight != null) {
                        getHolder().heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (getHolder().heartRight != null) {
                        getHolder().heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    if (getHolder().heartRight != null) {
                        getHolder().heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A new set is built on each call, and the field keeps it so the next like or unlike call
        // can cancel it.
        mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(rotationXAnimLeft, alphaAnimLeft, translationXAnimLeft, translationYAnimLeft,
                rotationXAnimRight, alphaAnimRight, translationXAnimRight, translationYAnimRight);
        mHideLikeAnimatorSet.start();
    }

    //ABOUT 点击事件
    abstract public boolean onClickLike(DynamicBean dynamicBean);
    /**
     * Apart from onClickLike, whose result gates the animations, these callbacks just receive the
     * bound bean when their view is tapped.
     */
    abstract public void onClickShareTo(DynamicBean dynamicBean);
    abstract public void onClickComment(DynamicBean dynamicBean);
    abstract public void onClickMoreComment(DynamicBean dynamicBean);
    abstract public void onClickContent(DynamicBean dynamicBean);

    /**
     * Caches the row's views and the three avatar slots once, when the item view is bound.
     */
    class ChoiceDynamicInfoHolder extends YCEpoxyHolder {

        private ImageView like;
        private ImageView comment;
        private ImageView shareTo;
        private TextView moreReview;
        private View heartLeft;
        private View heartRight;
        private ChoiceDynamicReviewListView reviewListLayout;
        private View likeUserLayout;
        private TextView likeCount;

        /**
         * These slots pair by index with mIconIds, and setLikeView's fixed loop of 3 depends on
         * this length.
         */
        private UserAvatarView[] mIcons = new UserAvatarView[3];
        private int mIconIds[] = {R.id.user_icon1, R.id.user_icon2, R.id.user_icon3};

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            like = itemView.findViewById(R.id.like_btn);
            comment = itemView.findViewById(R.id.comment_btn);
            shareTo = itemView.findViewById(R.id.share_btn);
            moreReview = itemView.findViewById(R.id.more_review);
            heartLeft = itemView.findViewById(R.id.share_like_heart_left);
            heartRight = itemView.findViewById(R.id.share_like_heart_right);
            reviewListLayout = itemView.findViewById(R.id.three_review_list);
            likeUserLayout = itemView.findViewById(R.id.like_user_layout);
            likeCount = itemView.findViewById(R.id.like_count);
            // Fills each avatar slot from the id at the same index.
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = itemView.findViewById(mIconIds[i]);
            }
        }
    }
}

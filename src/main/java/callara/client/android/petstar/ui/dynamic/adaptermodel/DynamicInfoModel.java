/*
 * Binds the footer of a feed post: like and comment counts, a source label, an optional delete
 * button and a click on the whole item. The DynamicBean comes from a constructor or from setup and
 * is read fresh on each bind. getSourceType and getSourceText decide the source label's text and
 * style. Each user action goes to one of five abstract onClick methods that a subclass supplies,
 * and each receives the same bean.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class DynamicInfoModel extends YCEpoxyModelWithHolder<DynamicInfoModel.InfoHolder> implements IYCModel<DynamicBean> {
    /**
     * The post being shown. setup can replace it, and bind returns early while it is null.
     */
    private DynamicBean model;
    /**
     * The delete button can appear only when this is true, and then only for the logged-in user's
     * own post.
     */
    private boolean mIsShowDeleteBtn;
    private int mSourceType = SourceType.NORMAL;

    public DynamicInfoModel(DynamicBean dynamicBean) {
        this(dynamicBean, SourceType.NORMAL, false);
    }

    public DynamicInfoModel(DynamicBean dynamicBean, int sourceType, boolean isShowDeleteBtn) {
        this.model = dynamicBean;
        this.mSourceType = sourceType;
        this.mIsShowDeleteBtn = isShowDeleteBtn;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_post_info_view;
    }

    @Override
    protected InfoHolder createNewHolder() {
        return new InfoHolder();
    }

    /**
     * Takes the full span count so that the row fills the whole width of the grid.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    public void setup(DynamicBean model) {
        this.model = model;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public DynamicBean getData() {
        return model;
    }

    @Override
    public void bind(InfoHolder holder) {
        super.bind(holder);
        // With no bean nothing is set, so the views keep whatever an earlier bind left in them.
        if (model == null) {
            return;
        }
        int reviewCount = model.getReviewCount();
        int likeCount = model.getLikeCount();

        // A zero count shows a placeholder string instead of a number. For example, 3 reviews show
        // "3", while 0 reviews show the pet_text_67 string.
        holder.reviewNum.setText(reviewCount == 0 ? PetStringUtil.getString(R.string.pet_text_67) : String.valueOf(reviewCount));
        holder.likeNum.setText(likeCount == 0 ? PetStringUtil.getString(R.string.add_like) : String.valueOf(likeCount));
        // The liked state chooses the pressed or plain like icon on the left side.
        holder.likeNum.setCompoundDrawablesWithIntrinsicBounds(model.isLiked() ? R.drawable.moment_like_icon_press : R.drawable.moment_like_icon, 0, 0, 0);
        holder.likeNum.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onClickLike(model);
            }
        });
        holder.reviewNum.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onClickComment(model);
            }
        });

        // Both getSourceType and getSourceText are public and not final, so a subclass can change
        // the label by overriding them.
        int sourceType = getSourceType();
        String sourceText = getSourceText(sourceType);
        // Empty text hides the label, whatever the source type.
        if (!TextUtils.isEmpty(sourceText)) {
            holder.momentName.setVisibility(View.VISIBLE);
            // Normal and article sources get a bordered tag with an icon and 8dp by 2dp padding.
            // Near and recommend sources get plain grey text, and their background, icon and
            // padding are reset explicitly so that a recycled view drops the tag style.
            if (sourceType == SourceType.NORMAL || sourceType == SourceType.ARTICLE) {
                holder.momentName.setBackgroundResource(R.drawable.corners_4f7daf_2_stroke_transparent_bg);
                ViewUtils.setLeftDrawable(holder.momentName, R.drawable.moment_icon);
                holder.momentName.setPadding(ScreenUtils.dp2px(holder.momentName.getContext(), 8), ScreenUtils.dp2px(holder.momentName.getContext(), 2), ScreenUtils.dp2px(holder.momentName.getContext(), 8), ScreenUtils.dp2px(holder.momentName.getContext(), 2));
                holder.momentName.setTextColor(holder.momentName.getContext().getResources().getColor(R.color.c4f7daf));
            } else if (sourceType == SourceType.NEAR || sourceType == SourceType.RECOMMEND) {
                holder.momentName.setBackgroundDrawable(null);
                ViewUtils.setLeftDrawable(holder.momentName, null);
                holder.momentName.setPadding(0, 0, 0, 0);
                holder.momentName.setTextColor(holder.momentName.getContext().getResources().getColor(R.color.c999999));
            } else if (sourceType == SourceType.OTHER) {
                holder.momentName.setVisibility(View.GONE);
            }

            holder.momentName.setText(sourceText);
            holder.momentName.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickSource(model);
                }
            });
        } else {
            holder.momentName.setVisibility(View.GONE);
        }
        // Compares the post author's uid with the logged-in account's uid. The delete button shows
        // only when the flag is set and the two uids match.
        if (mIsShowDeleteBtn && model.getUser() != null && (model.getUser().uid == AccountManager.getInstance().getLoginAccount().getUid())) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickDelete(model);
                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        // Uses the inherited item click hook, so a tap anywhere on the item reports the post to
        // onClickContent.
        setOnItemClickListener(new OnClickListener() {
            @Override

            public void onSafeClick(View v) {
                onClickContent(model);
            }
        });
    }

    /**
     * Builds the label from the source type: the circle name for normal or article moment posts,
     * the bean's source string for recommend, and the distance plus "m" for near, so a distance of
     * 120 gives "120m". Non-moment normal posts, a null circle, OTHER and unknown types all return
     * an empty string, which bind treats as a reason to hide the label.
     */
    public String getSourceText(int sourceType) {
        String sourceText = "";
        switch (sourceType) {
            case SourceType.NORMAL:
            case SourceType.ARTICLE:
                if (model.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                    MomentBean circle = model.getMomentPostBean().circle;
                    if (circle != null) {
                        sourceText = circle.circleName;
                    }
                }
                break;
            case SourceType.RECOMMEND:
                sourceText = model.getSource();
                break;
            case SourceType.NEAR:
                sourceText = model.distance + "m";
                break;
        }
        return sourceText;
    }

    public int getSourceType() {
        return mSourceType;
    }

    /**
     * The five callbacks each receive the bound bean typed as MediaBean. They are triggered by the
     * review count, the item body, the delete button, the like count and the source label.
     */
    public abstract void onClickComment(MediaBean model);

    public abstract void onClickContent(MediaBean model);

    public abstract void onClickDelete(MediaBean model);

    public abstract void onClickLike(MediaBean model);

    public abstract void onClickSource(MediaBean model);

    /**
     * Values passed as sourceType. They select the label content in getSourceText and its styling
     * in bind.
     */
    public static class SourceType {
        /**
         * 普通帖子
         */
        public static final int NORMAL = 1;
        /**
         * 推荐帖子
         */
        public static final int RECOMMEND = 2;
        /**
         * 附近帖子
         */
        public static final int NEAR = 3;
        /**
         * 文章
         */
        public static final int ARTICLE = 4;
        /**
         * 其他（不显示）
         */
        public static final int OTHER = 5;
    }

    /**
     * Holds the four footer views, found once for each inflated layout.
     */
    class InfoHolder extends YCEpoxyHolder {
        private TextView likeNum;
        private TextView reviewNum;
        private TextView momentName;
        private TextView delete;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            delete = itemView.findViewById(R.id.delete);
            likeNum = itemView.findViewById(R.id.like_count);
            reviewNum = itemView.findViewById(R.id.review_count);
            momentName = itemView.findViewById(R.id.circle_name);
        }
    }
}

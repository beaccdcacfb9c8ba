/*
 * Renders the action row under a moment post: a like count with a liked or unliked icon, a review
 * count, an optional delete button for the viewer's own post, and one slot that shows either the
 * post's circle or its page-view count. bind reads the bean given to the constructor or to setup,
 * along with the two constructor flags, fills the holder's four text views, and sends every click
 * to an abstract callback that a subclass supplies. When the bean is null, bind changes nothing,
 * so the views keep whatever an earlier bind left.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class MomentPostInfoModel extends YCEpoxyModelWithHolder<MomentPostInfoModel.InfoHolder>
        implements IYCModel<MomentPostBean> {
    private MomentPostBean model;
    /**
     * Both flags are fixed at construction, and setup does not change them; isShowCircle takes
     * precedence over isShowViewCount only when the post actually has a circle.
     */
    private boolean isShowCircle;
    private boolean isShowViewCount;

    public MomentPostInfoModel(MomentPostBean model, boolean isShowCircle, boolean isShowViewCount) {
        this.model = model;
        this.isShowCircle = isShowCircle;
        this.isShowViewCount = isShowViewCount;
    }

    /**
     * Returning the full span count makes this row fill a whole line of a grid, whatever its
     * position.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected InfoHolder createNewHolder() {
        return new InfoHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_post_info_view;
    }

    public void setup(MomentPostBean model) {
        this.model = model;
    }

    @Override
    public void bind(InfoHolder holder) {
        super.bind(holder);
        if (model != null) {
            // A count of zero or below shows the add_like text instead of a number: 0 gives the
            // prompt, 12 gives "12". The icon on the next line follows isLiked, not the count.
            holder.likeNum.setText(model.likeNum <= 0 ? PetStringUtil.getString(R.string.add_like) : String.valueOf(model.likeNum));
            holder.likeNum.setCompoundDrawablesWithIntrinsicBounds(model.isLiked() ? R.drawable.moment_like_icon_press : R.drawable.moment_like_icon, 0, 0, 0);
            holder.likeNum.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    onClickLike();
                }
            });

            // The same rule applies here: a review count of zero or below shows the pet_text_67
            // string instead of the number.
            holder.reviewNum.setText(model.reviewCount <= 0 ? PetStringUtil.getString(R.string.pet_text_67) : String.valueOf(model.reviewCount));
            holder.reviewNum.setOnClickListener(new OnNotFastCommonClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    onClickReview();
                }
            });

            //删除
            if (isShowDeleteBtn() && model.user != null) {
                // The delete button shows only when the subclass allows it and the post author's
                // uid equals the logged-in account's uid; every other case hides it, including a
                // post with no user.
                boolean isMe = false;
                if (model.user.uid == AccountManager.getInstance().getLoginAccount().getUid()){
                    isMe = true;
                }

                if (isMe) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            onClickDelete();
                        }
                    });
                } else {
                    holder.delete.setVisibility(View.GONE);
                }
            } else {
                holder.delete.setVisibility(View.GONE);
            }

            //圈子或浏览数
            if (isShowCircle && model.circle != null) {
                // This branch needs both the flag and a non-null circle; when isShowCircle is true
                // but the circle is null, control falls to the view-count branch if that flag is
                // set.
                holder.momentName.setVisibility(View.VISIBLE);
                holder.momentName.setText(model.circle.circleName);
                holder.momentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf));
                holder.momentName.setBackgroundResource(R.drawable.corners_4f7daf_2_stroke_transparent_bg);
                holder.momentName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.moment_icon, 0, 0, 0);

                holder.momentName.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View view) {
                        onClickCircle();
                    }
                });
            } else if (isShowViewCount) {
                // Here the slot turns into a grey read counter: the circle background is removed
                // and the listener cleared, so a recycled view from a circle row stops opening the
                // circle.
                holder.momentName.setVisibility(View.VISIBLE);
                holder.momentName.setText(String.valueOf(model.pageViews));
                holder.momentName.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                holder.momentName.setBackgroundDrawable(null);
                holder.momentName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_read, 0, 0, 0);
                holder.momentName.setOnClickListener(null);
            } else {
                // A hidden slot also drops its listener, for the same recycling reason.
                holder.momentName.setVisibility(View.GONE);
                holder.momentName.setOnClickListener(null);
            }

            // A tap anywhere else on the item goes to onClickContent; this is reset on each bind
            // that has a non-null bean.
            setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClickContent();
                }
            });
        }
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public MomentPostBean getData() {
        return model;
    }

    /**
     * isShowDeleteBtn gates the delete button; the other hooks are called only from the listeners
     * set in bind.
     */
    public abstract boolean isShowDeleteBtn();

    public abstract void onClickLike();

    public abstract void onClickReview();

    public abstract void onClickDelete();

    public abstract void onClickContent();

    public abstract void onClickCircle();

    class InfoHolder extends YCEpoxyHolder {
        private TextView delete, likeNum, reviewNum, momentName;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            delete = (TextView) view.findViewById(R.id.delete);
            likeNum = (TextView) view.findViewById(R.id.like_count);
            reviewNum = (TextView) view.findViewById(R.id.review_count);
            momentName = (TextView) view.findViewById(R.id.circle_name);
        }
    }
}

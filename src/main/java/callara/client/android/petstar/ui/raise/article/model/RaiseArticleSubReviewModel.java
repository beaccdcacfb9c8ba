/*
 * Renders one reply under an article comment as a single TextView built from styled, clickable
 * spans: the replier's name, optionally a joining string and the addressed user's name, then the
 * content and the time. Name spans call OnSubReviewClickListener.onClickUser with the matching
 * user, and a tap on the row itself calls onClickReplyItem. The class is abstract and implements
 * ArticleReplyDecoration.ArticleReply without defining isTop or isBottom. Subclasses therefore
 * decide which replies start or end a block, and that decides where the decoration adds space and
 * backgrounds.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.ArticleReviewReplyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.decoration.ArticleReplyDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.StringUtils;

public abstract class RaiseArticleSubReviewModel extends YCEpoxyModelWithHolder<RaiseArticleSubReviewModel.RaiseArticleReviewHolder> implements ArticleReplyDecoration.ArticleReply {

    private ArticleReviewReplyBean mReplyBean;
    private OnSubReviewClickListener mReviewClickListener;

    public RaiseArticleSubReviewModel(ArticleReviewReplyBean replyBean) {
        super();
        this.mReplyBean = replyBean;
    }

    public void setSubReviewClickListener(OnSubReviewClickListener listener) {
        this.mReviewClickListener = listener;
    }

    @Override
    protected RaiseArticleReviewHolder createNewHolder() {
        return new RaiseArticleReviewHolder();
    }

    @Override
    public void bind(RaiseArticleReviewHolder holder) {
        super.bind(holder);

        // user is dereferenced here without a check, so every reply bean that is bound must carry
        // a user.
        String time = PetTimeUtils.timeFormat(mReplyBean.reviewTime);
        String userName = StringUtils.filterNewline(mReplyBean.user.getDisplayName());
        String atUserName = null;

        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild();
        // The clickable unit is tied to holder.textView; the name is drawn in the c507daf color
        // and shows the clickoverlay background while pressed.
        replySpanBuild.append(new SpecialTextUnit(userName).setClickableUnit(new SpecialClickableUnit(holder.textView, new OnClickableSpanListener() {
            @Override
            public void onClick(TextView textView, String content) {
                if (mReviewClickListener != null) {
                    mReviewClickListener.onClickUser(mReplyBean.user);
                }
            }
        }).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));

        // The addressed user is shown only when it exists, has a non-null display name and has a
        // different uid from the replier. For example, user 5 replying to user 9 gives name5,
        // pet_text_458, name9, while user 5 replying to user 5 gives name5 alone.
        if (mReplyBean.atUser != null && mReplyBean.atUser.getDisplayName() != null && mReplyBean.user.uid != mReplyBean.atUser.uid) {
            atUserName = StringUtils.filterNewline(mReplyBean.atUser.getDisplayName());
            replySpanBuild.append(PetStringUtil.getString(R.string.pet_text_458));
            replySpanBuild.append(new SpecialTextUnit(atUserName).setClickableUnit(new SpecialClickableUnit(holder.textView, new OnClickableSpanListener() {
                @Override
                public void onClick(TextView textView, String content) {
                    if (mReviewClickListener != null) {
                        mReviewClickListener.onClickUser(mReplyBean.atUser);
                    }
                }
            }).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));

        }
        // Helper.fromHtml followed by toString keeps only the text of the content and drops any
        // styling it produced. Two spaces then separate it from the grey time, so content "hi"
        // yields " : hi  " followed by the time.
        replySpanBuild.append(" : ").append(Helper.fromHtml(mReplyBean.content).toString() + "  ").append(new SpecialTextUnit(time).setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));

        holder.textView.setText(replySpanBuild.build());

        // The item listener is replaced on every bind and forwards only when mReviewClickListener
        // is set.
        setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mReviewClickListener != null) {
                    mReviewClickListener.onClickReplyItem();
                }
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_article_sub_review_layout;
    }

    /**
     * Holds only the single TextView that carries the whole reply line.
     */
    class RaiseArticleReviewHolder extends YCEpoxyHolder {

        TextView textView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    public interface OnSubReviewClickListener {

        void onClickReplyItem();

        void onClickUser(UserBean user);
    }

}

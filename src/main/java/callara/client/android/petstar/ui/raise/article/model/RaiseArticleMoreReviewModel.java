/*
 * Shows one line of text with the article's review count, placed under the article's replies. Its
 * place in that group is reported to ArticleReplyDecoration.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.decoration.ArticleReplyDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class RaiseArticleMoreReviewModel extends YCEpoxyModelWithHolder<RaiseArticleMoreReviewModel.RaiseArticleMoreReviewHolder> implements ArticleReplyDecoration.ArticleReply{

    private int reviewNum;

    public RaiseArticleMoreReviewModel(int reviewNum) {
        this.reviewNum = reviewNum;
    }

    @Override
    public void bind(RaiseArticleMoreReviewHolder holder) {
        super.bind(holder);
        // The count is put into the string resource with String.format, so the resource must hold
        // a matching integer placeholder.
        holder.textView.setText(String.format(PetStringUtil.getString(R.string.pet_text_612),reviewNum));
    }

    @Override
    protected RaiseArticleMoreReviewHolder createNewHolder() {
        return new RaiseArticleMoreReviewHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_article_more_review_layout;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    /**
     * Always reports itself as the bottom item of the reply group, and never the top, so the
     * decoration treats it as the group's last row.
     */
    @Override
    public boolean isBottom() {
        return true;
    }

    class RaiseArticleMoreReviewHolder extends YCEpoxyHolder{
        TextView textView;
        @Override
        protected void bindView(View view) {
            super.bindView(view);
            textView = (TextView) view.findViewById(R.id.text);
        }
    }
}

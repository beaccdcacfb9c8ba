/*
 * Spaces and decorates list rows whose Epoxy model implements ArticleReply, so replies appear as a
 * grouped block beneath a comment. getItemOffsets reserves 12 dp above a row whose model reports
 * isTop and 24 dp below one that reports isBottom. onDraw then fills the top gap with the
 * article_review_head_bg drawable and the first 12 dp of the bottom gap with the f9f9f9 color.
 * Rows backed by a RaiseArticleReviewModel with no replies also get a 12 dp bottom offset. Both
 * passes find the model through getArticleReply, which returns null for holders that are not
 * EpoxyViewHolder.
 */
package callara.client.android.petstar.ui.raise.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleReviewModel;
import callara.client.android.utils.ScreenUtils;

public class ArticleReplyDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint();
    private int mDp12;
    private Drawable mTopDrawable;

    public ArticleReplyDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.f9f9f9));
        mPaint.setStyle(Paint.Style.FILL);
        // Converted once here; at density 2.0 this is about 24 px, which gives a bottom offset of
        // about 48 px.
        mDp12 = ScreenUtils.dp2px(context, 12);
        mTopDrawable = ContextCompat.getDrawable(context, R.drawable.article_review_head_bg);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        ArticleReply articleReply = getArticleReply(parent, view);
        if (articleReply != null) {
            if (articleReply.isTop()) {
                outRect.top = mDp12;
            }

            if (articleReply.isBottom()) {
                outRect.bottom = mDp12 * 2;
            }

        }

        // Runs after the ArticleReply branch, so for a review model its 12 dp replaces any bottom
        // offset set above.
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder != null && holder instanceof EpoxyViewHolder) {
            EpoxyViewHolder viewHolder = (EpoxyViewHolder) holder;
            EpoxyModel model = viewHolder.getModel();
            if (model instanceof RaiseArticleReviewModel) {
                RaiseArticleReviewModel articleReviewModel = (RaiseArticleReviewModel) model;
                if (articleReviewModel.isNeedBottomSpace()) {
                    outRect.bottom = ScreenUtils.dp2px(parent.getContext(), 12);
                }
            }
        }
    }

    private ArticleReply getArticleReply(RecyclerView parent, View view) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder != null && holder instanceof EpoxyViewHolder) {
            EpoxyViewHolder viewHolder = (EpoxyViewHolder) holder;
            EpoxyModel model = viewHolder.getModel();
            if (model instanceof ArticleReply) {
                return (ArticleReply) model;
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            ArticleReply articleReply = getArticleReply(parent, view);
            if (articleReply != null) {

                // Drawn into the 12 dp band that getItemOffsets reserved, from the view's top
                // minus mDp12 down to its top.
                if (articleReply.isTop()) {
                    int l = view.getLeft();
                    int b = view.getTop();
                    int t = b - mDp12;
                    int r = view.getRight();
                    mTopDrawable.setBounds(l, t, r, b);
                    mTopDrawable.draw(c);
                }

                // The rectangle covers only the first 12 dp of the 24 dp bottom gap; this
                // decoration does not paint the rest.
                if (articleReply.isBottom()) {
                    int l = view.getLeft();
                    int t = view.getBottom();
                    int r = view.getRight();
                    int b = t + mDp12;
                    c.drawRect(l, t, r, b, mPaint);
                }
            }
        }
    }

    /**
     * Implemented by row models that belong to a reply block. Both checks are independent, so a
     * one-row block can report true for both.
     */
    public interface ArticleReply {

        boolean isTop();

        boolean isBottom();
    }
}

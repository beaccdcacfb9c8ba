/*
 * Epoxy row for one article in a list, binding its title, category, thumbnail and a divider from a
 * RaiseArticleBean. Subclasses decide through isShowLine whether the divider shows, and the holder
 * looks up its views once in bindView.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class ArticleListItemModel extends YCEpoxyModelWithHolder<ArticleListItemModel.InnerHolder>{
    public RaiseArticleBean model;

    public ArticleListItemModel(RaiseArticleBean model) {
        this.model = model;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null model nothing is set, so the views keep whatever the holder last showed.
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.categoryView.setText(model.categoryName);
            // The page-view count is written to its view, but that view is hidden on every bind.
            holder.pageView.setText(String.valueOf(model.pageViews));
            holder.pageView.setVisibility(View.GONE);
            // The image is turned into a WebP 160 URL by ImageDisplayer before being parsed into a
            // URI for the Fresco view.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.image)));
            holder.lineView.setVisibility(isShowLine() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called on every bind, so the answer can depend on the row's current place in the list.
     */
    public abstract boolean isShowLine();

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_topic_detail_item_model;
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView categoryView;
        private TextView pageView;
        private View lineView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            imgView = (FrescoImageView) itemView.findViewById(R.id.img);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            pageView = (TextView) itemView.findViewById(R.id.pageviews);
            lineView = itemView.findViewById(R.id.line);
        }
    }
}

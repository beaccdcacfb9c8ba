/*
 * Epoxy row that shows an article's title and summary. The bean given to the constructor or to
 * setup is only read in bind, so after calling setup the caller must refresh the row, as the
 * preview adapter does with notifyModel.
 */
package callara.client.android.petstar.ui.dynamic.article.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.ArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class ArticleInfoModel extends YCEpoxyModelWithHolder<ArticleInfoModel.ArticleInfoModelHolder> {

    public ArticleBean mArticleBean;

    public ArticleInfoModel(ArticleBean articleBean) {
        this.mArticleBean = articleBean;
    }

    public void setup(ArticleBean articleBean) {
        this.mArticleBean = articleBean;
    }

    @Override
    protected ArticleInfoModelHolder createNewHolder() {
        return new ArticleInfoModelHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.article_info_model;
    }

    @Override
    public void bind(ArticleInfoModelHolder holder) {
        super.bind(holder);
        // The bean is used without a check here, so it must be non-null by the time the row binds.
        holder.title.setText(mArticleBean.title);
        holder.summary.setText(mArticleBean.summary);
    }

    /**
     * Holds the two TextViews, looked up once when the row view is created.
     */
    class ArticleInfoModelHolder extends YCEpoxyHolder {

        TextView title;
        TextView summary;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.summary);
        }
    }
}

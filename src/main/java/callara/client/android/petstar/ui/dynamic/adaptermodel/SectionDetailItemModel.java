/*
 * Binds one article from a MomentPostBean into a list row: the article title, the post's page-view
 * count and a thumbnail. bind reads the public model field each time the row is shown.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class SectionDetailItemModel extends YCEpoxyModelWithHolder<SectionDetailItemModel.InnerHolder> {

    public MomentPostBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_detail_article_item;
    }


    public SectionDetailItemModel(MomentPostBean bean) {
        this.model = bean;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // Nothing is set when either the post or its article is null, so both must be present for
        // the row to fill.
        if (model != null && model.article != null) {
            holder.titleView.setText(model.article.title);
            // The raw count is shown as a plain number, unlike the section list row, which formats
            // it through LanguageUtil.
            holder.pageView.setText(String.valueOf(model.pageViews));
            // Without image URLs the image is set to Uri.EMPTY so a recycled row does not keep the
            // previous article's thumbnail; otherwise only the first image is used, with its URL
            // taken from ImageDisplayer.getWebP160PicUrl.
            if (model.article.imageUrls == null || model.article.imageUrls.isEmpty()) {
                holder.imgView.setImageURI(Uri.EMPTY);
            } else {
                holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.article.imageUrls.get(0).image)));
            }
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView pageView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            titleView = (TextView) root.findViewById(R.id.title);
            imgView = (FrescoImageView) root.findViewById(R.id.img);
            pageView = (TextView) root.findViewById(R.id.pageviews);
        }
    }
}

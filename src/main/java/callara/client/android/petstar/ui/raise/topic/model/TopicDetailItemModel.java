/*
 * Epoxy model for one article row in a topic's detail list, showing a RaiseArticleBean's title,
 * category name, page-view count and a small WebP image. InnerHolder finds its four views once in
 * bindView, and bind fills them only when the bean is not null.
 */
package callara.client.android.petstar.ui.raise.topic.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class TopicDetailItemModel extends YCEpoxyModelWithHolder<TopicDetailItemModel.InnerHolder> {
    public RaiseArticleBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_topic_detail_item_model;
    }

    public TopicDetailItemModel(RaiseArticleBean helpBean) {
        model = helpBean;
    }


    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.categoryView.setText(model.categoryName);
            // String.valueOf turns the count into text, since TextView.setText given a bare int
            // would look for a string resource instead.
            holder.pageView.setText(String.valueOf(model.pageViews));
            // Uses ImageDisplayer's 160 variant of the WebP URL, unlike the list row, which uses
            // the plain WebP URL.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.image)));
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView categoryView;
        private TextView pageView;


        @Override
        protected void bindView(View root) {
            super.bindView(root);
            titleView = root.findViewById(R.id.title);
            imgView = root.findViewById(R.id.img);
            categoryView = root.findViewById(R.id.category);
            pageView = root.findViewById(R.id.pageviews);
        }
    }
}

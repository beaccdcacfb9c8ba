/*
 * Binds one section summary into a list row: title, summary, image and a page-view count. The bean
 * comes from the constructor or from update and is read on each bind; a null bean sets nothing.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.SectionBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class SectionListModel extends YCEpoxyModelWithHolder<SectionListModel.InnerHolder> {
    public SectionBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    /**
     * Swaps the bean without touching views already bound; the new values appear on the next bind.
     */
    public void update(SectionBean bean) {
        this.model = bean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_list_model_view;
    }

    public SectionListModel(SectionBean bean) {
        this.model = bean;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
            // The image reference goes through ImageDisplayer.getWebPPicUrl and then
            // UriUtils.parseUri before it reaches the Fresco view.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image)));
            // The count is formatted by LanguageUtil.getUnitString rather than shown as a raw
            // number.
            holder.pageView.setText(LanguageUtil.getUnitString(model.pageViews));
        }
    }

    /**
     * Views are found once per holder, so each bind only sets their content.
     */
    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView summaryView;
        private TextView pageView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            titleView = (TextView) root.findViewById(R.id.title);
            imgView = (FrescoImageView) root.findViewById(R.id.img);
            summaryView = (TextView) root.findViewById(R.id.summary);
            pageView = (TextView) root.findViewById(R.id.page_views);
        }
    }
}

/*
 * Binds the title and summary of a section detail page into a header row. The bean can be swapped
 * through setup and is read only when bind runs.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.SectionDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class SectionDetailHeadModel extends YCEpoxyModelWithHolder<SectionDetailHeadModel.InnerHolder> {

    /**
     * Public and mutable, so callers can also assign it directly; bind reads whatever value it
     * holds at that moment.
     */
    public SectionDetailBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_detail_head_model_view;
    }

    public SectionDetailHeadModel(SectionDetailBean bean) {
        this.model = bean;
    }

    /**
     * Replacing the bean does not refresh views already bound; the change shows on the next bind.
     */
    public void setup(SectionDetailBean bean) {
        this.model = bean;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null bean leaves both text views as they were.
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private TextView summaryView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            titleView = (TextView) root.findViewById(R.id.title);
            summaryView = (TextView) root.findViewById(R.id.summary);
        }
    }
}

/*
 * Epoxy model for the header of a topic's detail list, showing a RaiseTopicDetailBean's title and
 * summary. The holder finds its two text views once, and bind fills them when the bean is not
 * null. setup swaps the bean, and the change shows on the next bind.
 */
package callara.client.android.petstar.ui.raise.topic.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.http.bean.RaiseTopicDetailBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class TopicDetailHeadModel extends YCEpoxyModelWithHolder<TopicDetailHeadModel.InnerHolder> {
    public RaiseTopicDetailBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_detail_top_model;
    }

    public TopicDetailHeadModel(RaiseTopicDetailBean helpBean) {
        model = helpBean;
    }

    public void setup(RaiseTopicDetailBean helpBean) {
        model = helpBean;
    }

    /**
     * With a null bean the header views are left as they were, so a recycled holder may still show
     * earlier text.
     */
    @Override
    public void bind(TopicDetailHeadModel.InnerHolder holder) {
        super.bind(holder);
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
            titleView = root.findViewById(R.id.title);
            summaryView = root.findViewById(R.id.summary);
        }
    }
}

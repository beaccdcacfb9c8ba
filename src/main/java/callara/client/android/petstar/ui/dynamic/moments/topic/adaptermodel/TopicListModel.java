/*
 * Binds one topic row in a list: the icon at the 160 WebP size, the title, and the activity and
 * post counts, both formatted with LanguageUtil.getUnitString.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class TopicListModel extends YCEpoxyModelWithHolder<TopicListModel.InnerHolder> {
    /**
     * The bean this row shows; it is read on each bind.
     */
    public TopicDetailBean model;

    @Override
    public int getDefaultLayout() {
        return R.layout.topic_list_model_view;
    }

    public TopicListModel(TopicDetailBean model) {
        this.model = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null bean or topic leaves the row's views as they were.
        if(model != null && model.topic != null) {
            holder.iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.topic.icon)));
            holder.titleView.setText(model.topic.title);
            holder.hotCountView.setText(LanguageUtil.getUnitString(model.activityCount));
            holder.topicCountView.setText(LanguageUtil.getUnitString(model.postCount));
        }
    }

    /**
     * Looks up the four views once, when the holder is attached to its item view.
     */
    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView iconView;
        private TextView hotCountView;
        private TextView topicCountView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            iconView = (FrescoImageView) itemView.findViewById(R.id.icon);
            hotCountView = (TextView) itemView.findViewById(R.id.hot_count);
            topicCountView = (TextView) itemView.findViewById(R.id.topic_count);
        }
    }
}

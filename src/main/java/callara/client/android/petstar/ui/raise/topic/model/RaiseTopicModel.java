/*
 * Epoxy model for one row of the topic list, showing a RaiseTopicBean's title, summary and image.
 * InnerHolder looks up its views once in bindView, and bind copies the bean's fields into them.
 * When the bean is null, the views keep whatever they showed before.
 */
package callara.client.android.petstar.ui.raise.topic.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseTopicBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class RaiseTopicModel extends YCEpoxyModelWithHolder<RaiseTopicModel.InnerHolder> {
    public RaiseTopicBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    /**
     * Only swaps the bean. The row shows the new values the next time bind runs.
     */
    public void update(RaiseTopicBean bean) {
        model = bean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_topic_list_item;
    }

    public RaiseTopicModel(RaiseTopicBean helpBean) {
        model = helpBean;
    }

    @Override
    public void bind(RaiseTopicModel.InnerHolder holder) {
        super.bind(holder);
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
            // The image field is turned into a WebP URL by ImageDisplayer and parsed into a URI
            // for the Fresco view.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image)));
        }
    }

    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView summaryView;


        @Override
        protected void bindView(View root) {
            super.bindView(root);
            titleView = root.findViewById(R.id.title);
            imgView = root.findViewById(R.id.img);
            summaryView = root.findViewById(R.id.summary);
        }
    }
}

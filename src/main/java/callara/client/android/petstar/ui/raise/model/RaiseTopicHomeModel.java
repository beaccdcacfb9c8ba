/*
 * A list row that shows one topic's title, summary and image from a RaiseTopicBean. The bean can
 * come from the constructor, from update, or from direct writes to the public field. bind copies
 * it into the views found by the holder, and getData returns the same bean, so callers see
 * whatever the row is currently set to show.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseTopicBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class RaiseTopicHomeModel extends YCEpoxyModelWithHolder<RaiseTopicHomeModel.InnerHolder> implements RaiseAdapter.RaiseListModel, RaiseMainDecoration.Space, RaiseMainDecoration.Extra, IYCModel<RaiseTopicBean> {
    public static final String TAG = "RaiseTopicModel";
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Public and mutable; update and the constructor only assign it, and changes appear on the
     * next bind.
     */
    public RaiseTopicBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    public void update(RaiseTopicBean model) {
        this.model = model;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_home_topic_item;
    }


    public RaiseTopicHomeModel(RaiseTopicBean model) {
        this.model = model;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null model bind writes nothing, so the views keep whatever they showed before.
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.summaryView.setText(model.summary);
            // The image address first passes through ImageDisplayer.getWebPPicUrl, then is parsed
            // into a Uri for the FrescoImageView to load.
            holder.imgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model.image)));
        }
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public RaiseTopicBean getData() {
        return model;
    }


    /**
     * Looks up the title, image and summary views once in bindView so bind only sets their
     * contents.
     */
    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private FrescoImageView imgView;
        private TextView summaryView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView) itemView.
                    findViewById(R.id.title);
            imgView = (FrescoImageView) itemView.
                    findViewById(R.id.img);
            summaryView = (TextView) itemView.
                    findViewById(R.id.summary);

        }
    }
}

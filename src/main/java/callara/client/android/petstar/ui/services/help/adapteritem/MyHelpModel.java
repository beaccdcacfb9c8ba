/*
 * Epoxy model that renders one of the user's own help posts: title, content, creation time, a
 * review-status label, an accepted label, an image indicator and a category icon. bind copies
 * fields from the ExpertHelpBean into the views cached by InnerHolder. Subclasses supply the map
 * from post type to category icon URL. A null model makes bind leave the views as they were.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.Map;

public abstract class MyHelpModel extends YCEpoxyModelWithHolder<MyHelpModel.InnerHolder> {
    /**
     * This is assigned in the constructor and read on every bind. It may be null, and bind allows
     * for that.
     */
    public ExpertHelpBean model;

    public MyHelpModel(ExpertHelpBean model) {
        this.model = model;
    }

    @Override
    protected MyHelpModel.InnerHolder createNewHolder() {
        return new MyHelpModel.InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.my_help_list_item;
    }

    @Override
    public void bind(MyHelpModel.InnerHolder holder) {
        super.bind(holder);
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.contentView.setText(model.content);
            holder.timeView.setText(PetTimeUtils.timeFormat(model.createTime));

            // The checks run in order: expertReview 1 shows the talent-reply text and 2 shows the
            // doctor-reply text. Otherwise, a post that is not accepted shows the no-review text,
            // and an accepted post hides the label. For example, expertReview 0 with isAccepted
            // false shows the no-review text.
            if (model.expertReview == 1) {
                holder.reviewStatusView.setVisibility(View.VISIBLE);
                holder.reviewStatusView.setText(PetStringUtil.getString(R.string.talent_reply));
            } else if (model.expertReview == 2) {
                holder.reviewStatusView.setVisibility(View.VISIBLE);
                holder.reviewStatusView.setText(PetStringUtil.getString(R.string.doctor_reply));
            } else if (!model.isAccepted()) {
                holder.reviewStatusView.setVisibility(View.VISIBLE);
                holder.reviewStatusView.setText(PetStringUtil.getString(R.string.no_review));
            } else {
                holder.reviewStatusView.setVisibility(View.GONE);
            }
            // The accepted label shows only when expertReview is 1 or 2 and the post is not yet
            // accepted. For example, expertReview 2 with isAccepted false shows it, and with
            // isAccepted true hides it.
            if (model.isAccepted() || !(model.expertReview == 1 || model.expertReview == 2)) {
                holder.acceptedView.setVisibility(View.GONE);
            } else {
                holder.acceptedView.setVisibility(View.VISIBLE);
            }

            holder.hasImgView.setVisibility(model.hasImage() ? View.VISIBLE : View.GONE);
            // The icon is hidden first because holders are reused. It becomes visible again only
            // when the map has a non-empty URL for this post's type.
            holder.classifyView.setVisibility(View.GONE);
            // The map may be null, which leaves the category icon hidden.
            if (getCategoryMap() != null) {
                String smallIcon = getCategoryMap().get(model.type);
                if (!TextUtils.isEmpty(smallIcon)) {
                    holder.classifyView.setVisibility(View.VISIBLE);
                    holder.classifyView.setImageURI(UriUtils.parseUri(smallIcon));
                }
            }
        }
    }

    /**
     * Keys are post type values and values are icon URL strings. Null is allowed.
     */
    public abstract Map<Integer, String> getCategoryMap();

    /**
     * Holds the row's views, found once per holder in bindView so that bind can set them directly.
     */
    class InnerHolder extends YCEpoxyHolder {
        private TextView titleView;
        private ImageView hasImgView;
        private FrescoImageView classifyView;
        private TextView contentView;
        private TextView timeView;
        private TextView reviewStatusView;
        private TextView acceptedView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            hasImgView = (ImageView) itemView.findViewById(R.id.hasImg);
            classifyView = (FrescoImageView) itemView.findViewById(R.id.classify);
            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.time);
            reviewStatusView = (TextView) itemView.findViewById(R.id.review_status);
            acceptedView = (TextView) itemView.findViewById(R.id.accepted);
            // The title width is capped at screen width minus 90dp. For example, a 1080px screen
            // at density 3 gives 1080 - 270 = 810px.
            titleView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 90));
        }
    }
}

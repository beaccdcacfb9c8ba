/*
 * Epoxy model for the header row of a share detail page. It holds a ShareBean, which setup may
 * replace, and on each bind passes it to a ShareDetailTitleView and fills the content text
 * beneath. Title and attention taps from that view are relayed to the abstract callbacks with
 * whichever bean the model holds when the tap happens.
 */
package callara.client.android.petstar.ui.dynamic.share.adaptermodel;

import android.text.TextUtils;
import android.view.View;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.view.ShareDetailTitleView;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.PetstarTextView;

public abstract class ShareDetailTitleModel extends YCEpoxyModelWithHolder<ShareDetailTitleModel.ShareDetailTitleHolder> implements IYCModel<ShareBean> {
    private ShareBean mShareBean;

    public ShareDetailTitleModel(ShareBean shareBean) {
        mShareBean = shareBean;
    }

    /**
     * Replaces the bean without rebinding, so the views change only on the next bind.
     */
    public void setup(ShareBean shareBean) {
        mShareBean = shareBean;
    }

    @Override
    public int getSpanSize(int totalSpanSize, int position, int itemCount) {
        return totalSpanSize;
    }

    @Override
    protected ShareDetailTitleHolder createNewHolder() {
        return new ShareDetailTitleHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_detail_title_model;
    }

    public ShareBean getData() {
        return mShareBean;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    public void bind(ShareDetailTitleHolder holder) {
        super.bind(holder);

        holder.shareTitleView.setup(mShareBean);
        // A fresh listener per bind routes the view's title and attention taps back to this model.
        // ShareDetailTitleModel.this is required because the listener's own methods share the
        // callbacks' names, which would otherwise hide them.
        holder.shareTitleView.setShareTitleClickListener(new ShareDetailTitleView.OnShareTitleViewListener() {
            @Override
            public void onClickShareTitle(View v) {
                ShareDetailTitleModel.this.onClickShareTitle(mShareBean);
            }

            @Override
            public void onClickAttention(View v) {
                ShareDetailTitleModel.this.onClickAttention(mShareBean);
            }
        });

        // TextUtils.isEmpty treats null and empty alike, so either case hides the content view
        // with GONE, freeing its space.
        if (!TextUtils.isEmpty(mShareBean.getContent())) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(mShareBean.getContent());
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
    }

    class ShareDetailTitleHolder extends YCEpoxyHolder {
        private ShareDetailTitleView shareTitleView;
        private PetstarTextView contentView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            shareTitleView = itemView.findViewById(R.id.title_layout);
            contentView = itemView.findViewById(R.id.content);
        }
    }

    public abstract void onClickShareTitle(ShareBean shareBean);

    public abstract void onClickAttention(ShareBean shareBean);
}

/*
 * Epoxy grid item that shows the vote attached to a moment post. The holder looks up two text
 * views, and bind fills them with the vote name and selected item from the post's
 * SelectedToolBean. A click forwards that bean's relate type and target id to the subclass's
 * onClickContent. The post can be given at construction or replaced later through setup, and a new
 * post is only shown on the next bind.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.SelectedToolBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class PostVoteModel extends YCEpoxyModelWithHolder<PostVoteModel.PostVoteHolder> implements IYCModel<MediaBean> {

    /**
     * Read by bind and returned by getData; when it is null, bind sets no text and no click
     * handler.
     */
    private MediaBean mMomentPostBean;

    public PostVoteModel(MomentPostBean mMomentPostBean) {
        this.mMomentPostBean = mMomentPostBean;
    }

    /**
     * Returning the full span count makes the item fill a whole row in a grid layout.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected PostVoteHolder createNewHolder() {
        return new PostVoteHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_vote_model;
    }

    @Override
    public MediaBean getData() {
        return mMomentPostBean;
    }

    public void setup(MomentPostBean momentPostBean) {
        this.mMomentPostBean = momentPostBean;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    class PostVoteHolder extends YCEpoxyHolder {
        private TextView title;
        private TextView content;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
        }
    }

    @Override
    public void bind(PostVoteHolder holder) {
        super.bind(holder);

        // Text and the click handler are set only when both the post and its vote bean exist.
        if (mMomentPostBean != null) {
            SelectedToolBean bean = mMomentPostBean.getSelectedToolBean();
            if (bean != null) {
                holder.title.setText(bean.voteName);

                holder.content.setText(bean.seleteItem);

                setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // The lambda captures the bean read during this bind, so a later setup
                        // changes what a click sends only after the model is bound again.
                        onClickContent(bean.toolRelateType, bean.targetId);
                    }
                });
            }
        }
    }

    /**
     * Receives the bean's toolRelateType and targetId, the second passed in as postId.
     */
    public abstract void onClickContent(int type, long postId);
}

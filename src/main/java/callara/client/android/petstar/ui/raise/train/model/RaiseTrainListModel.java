/*
 * Makes one list row per topic: it passes the topic's articles to RaiseTrainModel's horizontal
 * strip, titles the row with the topic name and hides the "more" view, whose click does nothing
 * here.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.view.View;

import callara.client.android.library.bean.RaiseTrainTopicBean;

public abstract class RaiseTrainListModel extends RaiseTrainModel{
    private RaiseTrainTopicBean mTopicBean;

    public RaiseTrainListModel(RaiseTrainTopicBean raiseTrainTopicBean) {
        super(raiseTrainTopicBean.articles);
        this.mTopicBean = raiseTrainTopicBean;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        holder.mMoreView.setVisibility(View.GONE);
        if(model != null) {
            // The title comes from mTopicBean. It is only set when the article list passed to
            // super is non-null.
            holder.mTitleView.setText(mTopicBean.topicName);
        }
    }

    @Override
    public void onClickMore() {

    }
}

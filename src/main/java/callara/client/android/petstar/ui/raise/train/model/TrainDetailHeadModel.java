/*
 * Builds the top block of an article's detail screen. It binds the article's title, star level and
 * summary into the views found by the holder. When the bean is null, bind leaves those views as
 * they are.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.RaiseStarsView;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class TrainDetailHeadModel extends YCEpoxyModelWithHolder<TrainDetailHeadModel.InnerHolder> {
    public RaiseArticleBean model;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.train_detail_top_model;
    }

    public TrainDetailHeadModel(RaiseArticleBean bean) {
        this.model = bean;
    }

    /**
     * Only swaps the bean and does not redraw anything. The new values appear on the next bind,
     * which the caller has to trigger.
     */
    public void setup(RaiseArticleBean bean) {
        this.model = bean;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);

        if(model != null) {
            holder.mTitleView.setText(model.title);
            holder.mStarsView.setStars(model.starLevel);
            holder.mSummaryView.setText(model.summary);
        }
    }

    /**
     * Looks up the title, stars and summary views once per inflated layout, so bind only assigns
     * values.
     */
    class InnerHolder extends YCEpoxyHolder {
        private RaiseStarsView mStarsView;
        private FrescoImageView mImgView;
        private TextView mSummaryView;
        private TextView mTitleView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.title);
            mStarsView = (RaiseStarsView) itemView.findViewById(R.id.starsview);
            mSummaryView = (TextView) itemView.findViewById(R.id.summary);
        }
    }
}

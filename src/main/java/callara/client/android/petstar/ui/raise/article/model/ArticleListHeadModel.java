/*
 * Epoxy header row holding a horizontal strip of tag chips for a daily article list, with the chip
 * at currentPosition marked as selected. bind hands this model to the holder's nested adapter,
 * which builds one chip model per tag and sends each chip click to the abstract onClickRace with
 * that chip's index. The more icon shows only when there are more than six tags. update swaps the
 * bean and the selection so the same model can be bound again with new data.
 */
package callara.client.android.petstar.ui.raise.article.model;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.RaiseTagArticleBean;
import callara.client.android.library.http.bean.ArticleTodayListBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.model.RaceRecyclerViewItemModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ArticleListHeadModel extends YCEpoxyModelWithHolder<ArticleListHeadModel.InnerHolder> {
    public ArticleTodayListBean model;
    public int currentPosition;

    public ArticleListHeadModel(ArticleTodayListBean model, int currentPosition) {
        this.model = model;
        this.currentPosition = currentPosition;
    }

    /**
     * Only replaces the fields; the chips change on the next bind.
     */
    public void update(ArticleTodayListBean model, int currentPosition) {
        this.model = model;
        this.currentPosition = currentPosition;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        if (model != null) {
            // Set before the chips are built, because their selected flag and click routing read
            // boundModel, and a holder can be reused by another model.
            holder.mRaceListAdapter.boundModel = this;
            holder.mRaceListAdapter.addTrailModels(model.tags);
            // For example, 7 tags show the more icon and 6 or fewer hide it.
            if (model.tags != null && model.tags.size() > 6) {
                holder.mMoreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mMoreIcon.setVisibility(View.GONE);
            }
        }
    }

    public abstract void onClickRace(int position);

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_train_list_head_item;
    }

    private class RaceListAdapter extends YCEpoxyAdapter {
        private ArticleListHeadModel boundModel;

        public RaceListAdapter() {
            super(new LoadingModel(), new LoadMoreModel());
        }

        /**
         * A null or empty list returns without calling replaceItemModels, so chips from an earlier
         * bind stay on screen.
         */
        private void addTrailModels(List<RaiseTagArticleBean> tags) {
            if (tags == null || tags.isEmpty()) {
                return;
            }
            List<EpoxyModel<?>> models = new ArrayList<>();
            // Captured in a final local so each click goes to the model bound when the chips were
            // built, even if boundModel changes later.
            final ArticleListHeadModel headModel = boundModel;
            for (int i = 0; i < tags.size(); i++) {
                RaiseTagArticleBean articleBean = tags.get(i);
                // Each chip gets the tag name, the total tag count and whether its index equals
                // currentPosition.
                RaceRecyclerViewItemModel model = new RaceRecyclerViewItemModel(articleBean.tagName, tags.size(), headModel.currentPosition == i);
                final int position = i;
                model.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        headModel.onClickRace(position);
                    }
                });
                models.add(model);
            }
            // Swaps in the whole chip list at once instead of adding items one by one.
            replaceItemModels(models);
        }

    }

    public class InnerHolder extends YCEpoxyHolder{
        private ImageView mMoreIcon;
        private RecyclerView mRecyclerView;
        private RaceListAdapter mRaceListAdapter;

        /**
         * Runs once per holder: it builds the horizontal layout manager and the chip adapter, and
         * turns off item animations so replacing chips does not animate.
         */
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mMoreIcon = (ImageView) itemView.findViewById(R.id.more_icon);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.app,
                    LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setItemAnimator(null);
            mRaceListAdapter = new RaceListAdapter();
            mRecyclerView.setAdapter(mRaceListAdapter);
        }
    }
}

/*
 * Shows a horizontal strip of training tags as one Epoxy row, marking the tag whose index equals
 * currrentPosition as chosen. bind hands the bean's tags to an inner adapter owned by the holder,
 * which builds one RaceRecyclerViewItemModel per tag. Each item click is routed to the abstract
 * onClickRace that subclasses implement. update only swaps the stored bean and index, so the new
 * values appear on the next bind.
 */
package callara.client.android.petstar.ui.raise.train.model;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.RaiseTrainBean;
import callara.client.android.library.http.bean.GetRaiseTrainListBean;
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

public abstract class TrainListHeadModel extends YCEpoxyModelWithHolder<TrainListHeadModel.InnerHolder> {
    public GetRaiseTrainListBean model;
    public int currrentPosition;

    public TrainListHeadModel(GetRaiseTrainListBean raiseTrainBean, int position) {
        super();
        model = raiseTrainBean;
        this.currrentPosition = position;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_train_list_head_item;
    }

    public void update(GetRaiseTrainListBean raiseTrainBean, int position) {
        model = raiseTrainBean;
        this.currrentPosition = position;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null bean nothing is rebuilt, and the strip keeps the items from its previous
        // bind.
        if(model!=null) {
            // A holder can be bound to a model instance other than the one whose createNewHolder
            // made it, so the adapter's owner is reset here; clicks and the selected index then
            // come from the model being bound.
            holder.mTrainListAdapter.owner = this;
            holder.mTrainListAdapter.addTrailModels(model.tags);
        }
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    public class InnerHolder extends YCEpoxyHolder {
        public RecyclerView mRecyclerView;
        public TrainListAdapter mTrainListAdapter;
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mRecyclerView = itemView.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
            // With no item animator, the tag items are swapped without change animations on each
            // bind.
            mRecyclerView.setItemAnimator(null);
            mTrainListAdapter = new TrainListAdapter();
            mRecyclerView.setAdapter(mTrainListAdapter);
        }
    }

    private class TrainListAdapter extends YCEpoxyAdapter {
        private TrainListHeadModel owner = TrainListHeadModel.this;

        private TrainListAdapter() {
            super(new LoadingModel(), new LoadMoreModel());
        }

        private void addTrailModels(final List<RaiseTrainBean> raiseTrainBeans) {
            // An empty or null tag list returns early, so the items from the previous bind stay on
            // screen.
            if(raiseTrainBeans==null || raiseTrainBeans.isEmpty()){
                return;
            }
            List<EpoxyModel<?>> models = new ArrayList<>();
            // head is read once, so every click listener built in this pass reports to the same
            // model even if owner is reassigned later.
            final TrainListHeadModel head = owner;
            for (int i = 0; i < raiseTrainBeans.size(); i++){
                final int position = i;
                final RaiseTrainBean raiseTrainBean = raiseTrainBeans.get(i);

                // Selection is by index: with currrentPosition 2 and three tags, only the third
                // item gets true, and an index past the end selects none; every item also receives
                // the total tag count.
                RaceRecyclerViewItemModel model = new RaceRecyclerViewItemModel(raiseTrainBean.tagName, raiseTrainBeans.size(), head.currrentPosition==i ? true: false);
                model.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        head.onClickRace(position, raiseTrainBean);
                    }
                });
                models.add(model);
            }
            replaceItemModels(models);
        }
    }

    public abstract void onClickRace(int position, RaiseTrainBean raiseTrainBean);
}

/*
 * Shows the training topics for one selected tag as a vertical Epoxy list. After creation the
 * activity requests the topic list through RaiseController with the cache allowed, and a single
 * listener handles both cached and network results. Each result rebuilds the tab header and
 * replaces the topic rows with the topics of the tag at mCurrentPosition. A tab tap changes
 * mCurrentPosition, which later responses also read, so a refresh keeps the chosen tag. Empty and
 * failure states come from the adapter's loading model, and tapping that model runs the request
 * again.
 */
package callara.client.android.petstar.ui.raise.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseTrainBean;
import callara.client.android.library.bean.RaiseTrainTopicBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetRaiseTrainListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.train.model.RaiseTrainListModel;
import callara.client.android.petstar.ui.raise.train.model.TrainListHeadModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TrainListActivity extends PetstarActivity{
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private TrainListAdapter mTrainListAdapter;

    /**
     * Kept so that each new request first cancels the one still running, for example when the user
     * taps retry while an earlier fetch is pending.
     */
    private Controller mLastGetListController;
    /**
     * Index into bean.tags of the selected tab. It starts at 0 and changes only in the header's
     * tab click. Every response checks it against tags.size() before using it.
     */
    private int mCurrentPosition;

    /**
     * A null activity is ignored, so callers need no check of their own.
     */
    public static void launch(Activity activity){
        if(activity != null){
            activity.startActivity(new Intent(activity, TrainListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_trail_list);
        initTitleBar();
        initView();
    }

    /**
     * The first request starts here, after onSafeCreate has built the title bar and the adapter,
     * so the listener callbacks always find mTrainListAdapter set.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        articleTrainTopicList(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mTrainListAdapter != null) {
            mTrainListAdapter.release();
        }
    }

    /**
     * Cancels the previous controller before asking for a new one and registers the new one with
     * the activity. needCache is passed through to RaiseController, and every caller here passes
     * true.
     */
    private void articleTrainTopicList(boolean needCache) {
        cancelController(mLastGetListController);
        mLastGetListController = RaiseController.getInstance().trainTopicList(getLoginAccount(), needCache, getListener());
        registController(mLastGetListController);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animator, so swapping all topic rows on a tab change redraws at once without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        mTrainListAdapter = new TrainListAdapter();
        mRecyclerView.setAdapter(mTrainListAdapter);
    }

    private callara.client.android.library.controller.core.Listener<GetRaiseTrainListBean> getListener() {
        return new Listener<GetRaiseTrainListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetRaiseTrainListBean bean) {
                // Cached data is applied the same way as network data, except the loading model is
                // not hidden here. A missing cache bean or a gone activity makes it a no-op.
                if (getActivity() == null || bean == null) {
                    return;
                }

                mTrainListAdapter.setupHeader(bean);
                if (bean.tags != null && !bean.tags.isEmpty()) {
                    // Guards against a response with fewer tags than the selected index. For
                    // example, with tab 3 selected and a response holding 2 tags, 3 < 2 fails and
                    // the current rows are kept.
                    if(mCurrentPosition < bean.tags.size()){
                        mTrainListAdapter.addTopicModels(bean.tags.get(mCurrentPosition).topics);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // No cached data is available, so the loading placeholder is shown until onNext,
                // onError or onComplete changes the list.
                mTrainListAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetRaiseTrainListBean bean) {
                if (getActivity() == null) {
                    return;
                }
                // The loading placeholder is removed before the header and rows are applied, even
                // when bean is null.
                mTrainListAdapter.hideLoadingModel();
                if (bean != null) {
                    mTrainListAdapter.setupHeader(bean);
                    if (bean.tags != null && !bean.tags.isEmpty()) {
                        if(mCurrentPosition < bean.tags.size()){
                            mTrainListAdapter.addTopicModels(bean.tags.get(mCurrentPosition).topics);
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs once the request finishes. If nothing produced item rows, for example when
                // tags was empty or the selected tag had no topics, the no-data empty state is
                // shown instead.
                if(!mTrainListAdapter.hasItemModel()){
                    mTrainListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }

                // The full-screen failure state appears only when no rows exist yet, using the
                // server detail or the no-data text when the detail is empty. Once rows are shown,
                // they stay and the error is only toasted.
                if(!mTrainListAdapter.hasItemModel()){
                    if(!StringUtils.isEmpty(error.getDetail())) {
                        mTrainListAdapter.setupLoadFailure(error.getDetail());
                    }else{
                        mTrainListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                }else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.raise_train));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Holds the optional tab header and the topic rows. The LoadingModel and LoadMoreModel given
     * to YCEpoxyAdapter provide the loading, empty and failure states, and their retry taps call
     * articleTrainTopicList(true).
     */
    private class TrainListAdapter extends YCEpoxyAdapter{
        private TrainListHeadModel mHeaderModel;
        private GetRaiseTrainListBean mHeaderBean;

        public TrainListAdapter() {
            super(new LoadingModel(){
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    articleTrainTopicList(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    articleTrainTopicList(true);
                }
            },new LoadMoreModel());
        }

        /**
         * bean must be non-null, because tags is read at once. A null tags or exactly one tag
         * removes any existing header. Otherwise the bean is stored, and the header is either
         * updated in place with the current tab or created and added once.
         */
        public void setupHeader(final GetRaiseTrainListBean bean){
            if(bean.tags == null || bean.tags.size() == 1){
                if(mHeaderModel != null){
                    removeModel(mHeaderModel);
                }
            }else {
                mHeaderBean = bean;
                if (hasHeaderModel() && mHeaderModel != null) {
                    mHeaderModel.update(bean, mCurrentPosition);
                    notifyModel(mHeaderModel);
                } else {
                    // The click handler reads the most recent bean passed to setupHeader, so tab
                    // clicks use the latest tags.
                    mHeaderModel = new TrainListHeadModel(bean, mCurrentPosition) {
                        @Override
                        public void onClickRace(int position, RaiseTrainBean raiseTrainBean) {
                            // Switching tabs stores the new index, redraws the header highlight
                            // and replaces the rows with the stored bean's topics for that tag,
                            // under the same bounds check as the response callbacks.
                            mCurrentPosition = position;
                            mHeaderModel.update(mHeaderBean,mCurrentPosition);
                            notifyModel(mHeaderModel);
                            if (mHeaderBean.tags != null && !mHeaderBean.tags.isEmpty()) {
                                if(mCurrentPosition < mHeaderBean.tags.size()){
                                    mTrainListAdapter.addTopicModels(mHeaderBean.tags.get(mCurrentPosition).topics);
                                }
                            }
                            // The statistics event sends the fixed value 100 for the first tab and
                            // the tapped tag's tagId for every other tab.
                            UmengStatistics.addStatisticEvent(40037014,position == 0 ? 100L : raiseTrainBean.tagId);
                        }
                    };
                    addHeaderModel(mHeaderModel);
                }
            }
        }

        /**
         * Builds one RaiseTrainListModel per topic and hands the whole list to replaceItemModels,
         * so the previous tag's rows are swapped out in one call. A null or empty collection is
         * ignored and the current rows stay.
         */
        private void addTopicModels(Collection<RaiseTrainTopicBean> beens){
            if(beens != null && !beens.isEmpty()){
                List<EpoxyModel<?>> modelList = new ArrayList<>();
                for(RaiseTrainTopicBean raiseTrainTopicBean : beens) {
                    RaiseTrainListModel model = new RaiseTrainListModel(raiseTrainTopicBean) {

                        @Override
                        public void onClickTrainItem(RaiseArticleBean raiseArticleBean) {
                            // A tap on an article card opens its detail screen by articleId, then
                            // records a statistics event.
                            TrainDetailActivity.launch(getActivity(),raiseArticleBean.articleId);
                            UmengStatistics.addStatisticEvent(40037015);
                        }
                    };
                    modelList.add(model);
                }
                replaceItemModels(modelList);
            }
        }
    }
}

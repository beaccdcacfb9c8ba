/*
 * Lets the user pick a topic for a circle and returns it to the calling activity. A positive
 * circleId extra is required; otherwise the screen closes at once. History is read from cache
 * first, expired entries are dropped, and only then are the circle's hot topics requested. The
 * callbacks fill the shared mHistoryAndHotTopicList in that order: an optional history header
 * (uiType 1) with the history entries, then a hot header (uiType 2) with the hot topics. The
 * adapter turns uiType into row types, and tapping a topic row returns it under "topic" with
 * RESULT_OK.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.adapteritem.MomentSearchTopicItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题搜索界面
 */
public class TopicSearchActivity extends PetstarActivity {

    private PostListAdapter mPostListAdapter;
    private LoadingView mLoadingView;
    /**
     * Set before loadAllTopic runs and read when the hot header binds, to show the spacer above
     * it.
     */
    private boolean isHasHistory = false;
    /**
     * Holds real topics plus synthetic header beans that carry only content and a uiType of 1 or
     * 2.
     */
    private List<TopicBean> mHistoryAndHotTopicList = new ArrayList<>();
    private static final String CIRCL_ID = "circleId";
    private long mCircleId;


    /**
     * The caller receives the chosen TopicBean in onActivityResult under the extra "topic".
     */
    public static void launchForResult(Activity activity,long circleId,int requestCode) {
        activity.startActivityForResult(new Intent(activity, TopicSearchActivity.class).putExtra(CIRCL_ID, circleId), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra reads as 0, so any id ≤ 0 finishes before any layout is set or request
        // is made.
        mCircleId = getIntent().getLongExtra(CIRCL_ID,0);
        if (mCircleId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_moment_topic_search);
            initView();
            loadHoistoryTopic();
        }
    }

    private void initView() {
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPostListAdapter = new PostListAdapter(null);
        RecyclerView mRecycleView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setAdapter(mPostListAdapter);
    }

    /**
     * 请求历史话题
     */
    private void loadHoistoryTopic() {
        registController(MomentsController.getInstance().getMomentSearchTopicHistory(getLoginAccount(), mCircleId, new Listener<TopicListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The loading view stays on until the hot-topic request completes or fails.
                mLoadingView.setLoading(true);
            }

            @Override
            public void onCacheComplete(Controller controller, TopicListBean result) {
                if (result != null && result.topics != null && !result.topics.isEmpty()) {
                    List<TopicBean> overdueTopics = new ArrayList<>();
                    for (TopicBean topic: result.topics) {
                        // A topic counts as expired when its endTime, compared with
                        // System.currentTimeMillis(), is not in the future. An endTime equal to
                        // the current millisecond is dropped.
                        if (topic.endTime <= System.currentTimeMillis()){
                            overdueTopics.add(topic);
                        }
                    }
                    // The expired topics are removed in place, so result.topics now holds only
                    // live entries, which are both shown and saved back.
                    result.topics.removeAll(overdueTopics);

                    if (!result.topics.isEmpty()) {
                        // A header bean put in front of the history entries; uiType 1 selects the
                        // history header row.
                        TopicBean topicBean = new TopicBean();
                        topicBean.content = PetStringUtil.getString(R.string.last_search_keyword);
                        topicBean.uiType = 1;
                        mHistoryAndHotTopicList.add(topicBean);
                        mHistoryAndHotTopicList.addAll(result.topics);
                        isHasHistory = true;
                    } else {
                        isHasHistory = false;
                    }
                    // Hot topics are requested only after the history is handled, so history rows
                    // always come before hot rows in the shared list.
                    loadAllTopic();

                    // The cache is rewritten only when something was dropped: the stored history
                    // for this circle is cleared, then the remaining live topics are saved.
                    if (!overdueTopics.isEmpty()) {
                        //清除掉已过期的搜索记录
                        getLoginAccount().getHttpCacheStoreManager().clearCache(TopicListBean.class, "MomentSearchTopicHistory",mCircleId);
                        MomentsController.getInstance().saveMomentSearchTopicHistory(getLoginAccount(), mCircleId,result.topics);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cached history, only the hot-topic section can appear, and its header
                // gets no spacer.
                isHasHistory = false;
                loadAllTopic();
            }
        }));
    }


    private void loadAllTopic() {
        registController(MomentsController.getInstance().getHotTopicList(getLoginAccount(), true, mCircleId, 1L, 100, new Listener<TopicListBean>() {
            @Override
            public void onNext(Controller controller, TopicListBean result) {
                super.onNext(controller, result);
                if (result != null && result.topics != null && !result.topics.isEmpty()) {
                    TopicBean topicBean = new TopicBean();
                    topicBean.content = PetStringUtil.getString(R.string.topic_list);
                    topicBean.uiType = 2;
                    // A hot header with uiType 2 is added only when there is at least one hot
                    // topic.
                    mHistoryAndHotTopicList.add(topicBean);
                    mHistoryAndHotTopicList.addAll(result.topics);
                }
                // The full list is set even without hot topics, so history alone is still shown.
                mPostListAdapter.setData(mHistoryAndHotTopicList);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                mLoadingView.setLoading(false);
                // The no-data message appears only when neither history nor hot topics produced
                // any rows.
                if (mHistoryAndHotTopicList.isEmpty()) {
                    mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mLoadingView.setLoading(false);
                if (mHistoryAndHotTopicList.isEmpty()) {
                    mLoadingView.setLoadFailVisible(PetStringUtil.getString(R.string.loading_no_data));
                } else {
                    // On error, any history already collected is still displayed.
                    mPostListAdapter.setData(mHistoryAndHotTopicList);
                }
            }
        }));
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostListAdapter);
    }

    private class PostListAdapter extends CommonRcvAdapter<TopicBean> {

        private PostListAdapter(List<TopicBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, TopicBean topicBean) {
            // Null beans fall back to the base adapter's item type; otherwise the bean's uiType is
            // the view type.
            if (topicBean == null) {
                return super.getItemType(position, topicBean);
            }
            return topicBean.uiType;
        }

        @Override
        public AdapterItem<TopicBean> onCreateItem(int itemViewType) {
            // Types 1 and 2 share one header layout; any other type becomes a selectable topic
            // row.
            if (itemViewType == 1 || itemViewType == 2) {
                return new AdapterItem<TopicBean>() {
                    private TextView title;
                    private View emptyView;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.activity_moment_search_type_item;
                    }

                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        title = (TextView) root.findViewById(R.id.title);
                        emptyView = root.findViewById(R.id.empty_view);
                    }

                    @Override
                    public void onUpdateViews(TopicBean model, int position) {
                        super.onUpdateViews(model, position);
                        if (model != null) {
                            title.setText(model.content);
                            // itemViewType is captured from onCreateItem, so each created item
                            // keeps one header style no matter which bean is later bound to it.
                            if (itemViewType == 1) {
                                emptyView.setVisibility(View.GONE);
                                title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_search_topic_history_icon), null, null, null);
                            } else {
                                title.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.moment_search_topic_list_icon), null, null, null);
                                // The spacer above the hot header appears only when a history
                                // section sits above it.
                                emptyView.setVisibility(isHasHistory ? View.VISIBLE : View.GONE);
                            }
                        }
                    }

                    // Header rows ignore both long clicks and clicks.
                    @Override
                    public void onLongClickItem(TopicBean topicBean, int position) {

                    }

                    @Override
                    public void onClickItem(TopicBean model, int position) {

                    }
                };
            } else {
                return new MomentSearchTopicItem() {
                    @Override
                    public void onClickItem(TopicBean model, int position) {
                        super.onClickItem(model, position);
                        if (model != null) {
                            // A non-null topic is returned to the caller and the screen closes; a
                            // null model leaves the screen open.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("topic", model));
                            finish();
                        }
                    }

                };
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.choose_topic));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}

/*
 * Lets the user browse pet tools in a four-column grid and, in custom mode, pick up to eight of
 * them to save for the account. Tool groups are loaded through getKnowledgeToolList, once when
 * data is first checked and again on pull-to-refresh, and the adapter rebuilds its models from
 * each result. Selected tools live in idMaps, which the launch intent seeds and taps update while
 * mIsCustom is true. Switching custom mode off from the title bar sends the joined ids through
 * makeTools and posts the selection once it completes. Read-only launches hide the mode switch.
 */
package callara.client.android.petstar.ui.raise.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.KnowledgeToolsGroupBean;
import callara.client.android.library.bean.KnowledgeToolsGroupListBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MakeToolsSuccessEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.raise.tools.model.RaiseToolsModel;
import callara.client.android.petstar.ui.raise.tools.model.RaiseToolsTypeNameModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RaiseToolsActivity extends PetstarActivity {
    private PullToRefreshView mPullToRefreshView;
    private RaiseToolsAdapter mAdapter;
    /**
     * True while the user is choosing tools: taps then toggle selection instead of opening the
     * tool, and leaving the screen asks for confirmation.
     */
    private boolean mIsCustom;
    private boolean mIsReadOnly = false;
    /**
     * 已选择的宠物管家ID  选择后需要拼装到服务器的ID
     */
    private Map<Long, KnowledgeBean> idMaps = new LinkedHashMap<>();
    /**
     * 已加载的工具分组列表
     */
    private KnowledgeToolsGroupListBean mKnowledgeToolsGroupListBean;
    /**
     * Kept so that a new list request can cancel one still running; mLastMakeToolsController does
     * the same for submissions.
     */
    private Controller mLastGetListController;
    /**
     * Created on the first tap of a type 2 tool and reused after that.
     */
    private DraviDorCommandHandlers mDraviDorCommandHandlers;
    private Controller mLastMakeToolsController;

    /**
     * Opens the screen with a preselected list, possibly already in custom mode; isReadOnly stays
     * false.
     */
    public static void launch(Activity activity, ArrayList<KnowledgeBean> selectList, boolean isCustom) {
        if (activity != null) {
            Intent intent = new Intent(activity, RaiseToolsActivity.class).putExtra("selectList", selectList).putExtra("isCustom", isCustom);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens with no selection and never in custom mode; with isReadOnly true, no right title
     * button is added.
     */
    public static void launch(Activity activity, boolean isReadOnly) {
        if (activity != null) {
            Intent intent = new Intent(activity, RaiseToolsActivity.class).putExtra("isReadOnly", isReadOnly);
            activity.startActivity(intent);
        }
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mIsCustom = getIntent().getBooleanExtra("isCustom", false);
        mIsReadOnly = getIntent().getBooleanExtra("isReadOnly", false);
        // Null beans are skipped and duplicate ids collapse into one map entry, which keeps the
        // list's order.
        List<KnowledgeBean> selectList = (List<KnowledgeBean>) getIntent().getSerializableExtra("selectList");
        if (selectList != null) {
            for (KnowledgeBean bean : selectList) {
                if (bean != null) {
                    idMaps.put(bean.id, bean);
                }
            }
        }
        // The layout must be set before initTitleBar and initView look up their views.
        setContentView(R.layout.activity_raise_tools);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.common_tools));
        if(!mIsReadOnly){
            // The right button reads "sure" in custom mode and "custom" otherwise, and is
            // relabelled after each switch.
            titleBar.setRightView(mIsCustom ? PetStringUtil.getString(R.string.sure):PetStringUtil.getString(R.string.custom));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Ignores taps until tools have been loaded.
                    if (mAdapter.hasItemModel()) {
                        setRightViewClick();
                        titleBar.setRightView(mIsCustom ? PetStringUtil.getString(R.string.sure):PetStringUtil.getString(R.string.custom));
                    }
                }
            });
        }

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mIsCustom) {
                    showBackDialog();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In custom mode, back goes through the confirmation dialog so that unsaved choices are
        // not dropped silently.
        if (mIsCustom) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while nothing has been loaded, so coming back to the screen does not fetch
        // again; refreshes go through the pull listener.
        if (mKnowledgeToolsGroupListBean == null) {
            getKnowledgeToolList();
        }
    }

    /**
     * Joins the selected ids with commas in selection order, or returns null when nothing is
     * selected. Example: keys 5, 9 and 12 give i values 0, 1 and 2 after the pre-increment, so
     * commas follow 5 and 9 only and the result is "5,9,12".
     */
    private String getToolIds(){
        String ids = null;
        if(idMaps!= null && !idMaps.isEmpty() ){
            StringBuilder builder = new StringBuilder();
            Long[] idList = new Long[idMaps.size()];
            idMaps.keySet().toArray(idList);
            int i = -1;
            int lenth = idList.length;
            for (long tid : idList){
                builder.append(tid);
                if(++i != lenth -1){
                    builder.append(",");
                }
            }
            ids = builder.toString();
        }
        return ids;
    }

    private void makeTools() {
        // A submission still running is cancelled before the new one starts.
        cancelController(mLastMakeToolsController);
        registController(mLastMakeToolsController = UserController.getInstance().makeTools(getLoginAccount(), getToolIds(), new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Posts a new list of the selected beans in map order, built at completion time.
                EventBusUtil.getInstance().getCommonEventBus().post(new MakeToolsSuccessEvent(new ArrayList<>(idMaps.values())));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(RaiseToolsActivity.this.getContext(), error.getDetail());
            }
        }));
    }

    private void getKnowledgeToolList() {
        cancelController(mLastGetListController);
        // Both the cached result and the network result are stored and turned into models; the
        // stored bean later decides between the empty state and hiding the loading row.
        registController(mLastGetListController = UserController.getInstance().getKnowledgeToolList(getLoginAccount(), new Listener<KnowledgeToolsGroupListBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cache, the loading row stays visible while the request runs.
                mAdapter.setupLoading();
            }

            @Override
            public void onCacheComplete(Controller controller, KnowledgeToolsGroupListBean result) {
                super.onCacheComplete(controller, result);
                mKnowledgeToolsGroupListBean = result;
                mAdapter.addKnowledgeToolList(result);
            }

            @Override
            public void onNext(Controller controller, KnowledgeToolsGroupListBean result) {
                super.onNext(controller, result);
                mKnowledgeToolsGroupListBean = result;
                mAdapter.addKnowledgeToolList(result);
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                mPullToRefreshView.setRefreshComplete();
                // A missing or empty group list at the end shows the no-data row; otherwise the
                // loading row is hidden.
                if (mKnowledgeToolsGroupListBean == null || mKnowledgeToolsGroupListBean.groupList == null || mKnowledgeToolsGroupListBean.groupList.isEmpty()) {
                    mAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                } else {
                    mAdapter.hideLoadingModel();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mPullToRefreshView.setRefreshFail();
                // When tools are already on screen the error is only shown as a toast and the list
                // stays. On a blank screen the failure row appears, and tapping it retries through
                // the adapter's LoadingModel.
                if (mAdapter.hasItemModel()) {
                    ToastUtils.show(RaiseToolsActivity.this.getContext(), error.getDetail());
                } else {
                    mAdapter.setupLoadFailure(error.getDetail());
                }
            }
        }));
    }

    /**
     * Flips the mode; going from custom back to normal is what submits the selection.
     * notifyDataSetChanged redraws every tool so each picks up the new isCustomStatus and
     * selection state.
     */
    private void setRightViewClick() {
        mIsCustom = !mIsCustom;
        if (!mIsCustom) {
            //提交
            makeTools();

            UmengStatistics.addStatisticEvent(40037027, 3L);

        }
        mAdapter.notifyDataSetChanged();
    }

    private void showBackDialog() {
        // With nothing loaded there is nothing to lose, so the screen closes without asking;
        // otherwise only the confirming button finishes it.
        if (!mAdapter.hasItemModel()) {
            finish();
        } else {
            getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.raise_tools_back_dialog_title), getString(R.string.dialog_yes), getString(R.string.dialog_no), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }, null);
        }
    }

    private void initView() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getKnowledgeToolList();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The grid's four spans must match setSpanCount(4) on the adapter, whose span lookup
        // decides how wide each model is.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(YCDecoration.divider().afterViewType(R.layout.moment_post_info_view));
        mAdapter = new RaiseToolsAdapter();
        mAdapter.setSpanCount(4);
        layoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
        recyclerView.setAdapter(mAdapter);

    }

    private class RaiseToolsAdapter extends YCEpoxyAdapter {

        public RaiseToolsAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getKnowledgeToolList();
                }
            }, new LoadMoreModel());
        }

        public void addKnowledgeToolList(KnowledgeToolsGroupListBean groupListBean) {
            // A null or empty group list leaves the current models untouched. Groups without tools
            // are skipped, so no header appears for them; each other group yields its name model
            // followed by one model per tool.
            if (groupListBean != null && groupListBean.groupList != null && !groupListBean.groupList.isEmpty()) {
                List<EpoxyModel<?>> modelList = new ArrayList<>();
                for (KnowledgeToolsGroupBean gb : groupListBean.groupList) {
                    if (gb.knowledgeTools != null && !gb.knowledgeTools.isEmpty()) {
                        RaiseToolsTypeNameModel nameModel = new RaiseToolsTypeNameModel(gb.name);
                        modelList.add(nameModel);
                        for (KnowledgeBean kb : gb.knowledgeTools) {
                            RaiseToolsModel toolsModel = new RaiseToolsModel(kb) {
                                @Override
                                public void onItemClick(KnowledgeBean knowledgeBean, boolean isSelected) {
                                    // In custom mode a tap only adds the tool to idMaps or removes
                                    // it. In normal mode type 1 opens redirectUrl in a web page,
                                    // type 2 runs it as a command, and the statistic event is
                                    // recorded for any type.
                                    if (mIsCustom) {
                                        if (isSelected) {
                                            if (!idMaps.containsKey(knowledgeBean.id)) {
                                                idMaps.put(knowledgeBean.id, knowledgeBean);
                                            }
                                        } else {
                                            if (idMaps.containsKey(knowledgeBean.id)) {
                                                idMaps.remove(knowledgeBean.id);
                                            }
                                        }
                                    } else {
                                        if (knowledgeBean.type == 1) {
                                            PublicWebViewActivity.launch(RaiseToolsActivity.this.getActivity(), knowledgeBean.redirectUrl, knowledgeBean.name);
                                        } else if (knowledgeBean.type == 2) {
                                            if (mDraviDorCommandHandlers == null) {
                                                mDraviDorCommandHandlers = new DraviDorCommandHandlers(RaiseToolsActivity.this.getActivity());
                                            }
                                            mDraviDorCommandHandlers.executeCommand(knowledgeBean.redirectUrl);
                                        }
                                        UmengStatistics.addStatisticEvent(40037028, 2L);
                                    }
                                }

                                @Override
                                public boolean isCustomStatus() {
                                    return mIsCustom;
                                }

                                @Override
                                public boolean isSelected(long id) {
                                    return idMaps != null && !idMaps.isEmpty() && idMaps.containsKey(id);
                                }

                                @Override
                                public boolean isSelectedLimit(long id) {
                                    return idMaps != null && idMaps.size() >= 8 && !idMaps.containsKey(id);
                                }
                            };
                            modelList.add(toolsModel);
                        }
                    }
                }
                // Separates the first fill from later results, such as a refresh or a network
                // reply that follows a cached one.
                if (mAdapter.hasItemModel()) {
                    mAdapter.replaceItemModels(modelList);
                } else {
                    mAdapter.addItemModels(modelList);
                }
            }

        }
    }
}

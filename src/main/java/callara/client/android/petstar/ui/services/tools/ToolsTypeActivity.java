/*
 * Shows a three-column grid of knowledge or tool entries, each with a square icon and a name.
 * Clicking an entry opens its redirectUrl either in a web view or through a command handler.
 * initData issues one ServicesController request, first from cache at startup and then again
 * without cache on pull-to-refresh. Its listener fills TypeAdapter and moves the loading view
 * between loading, content, empty and failed states. mLastController tracks the newest request so
 * a new load or release cancels the pending one.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.KnowledgeListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.decoration.ToolsGridItemDecoration;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public class ToolsTypeActivity extends PetstarActivity {

    private PullToRefreshView mPullToRefreshView;

    private LoadingView mLoadingView;

    private TypeAdapter mAdpter;

    /**
     * Newest knowledge-list request; cancelled before each new request and on release.
     */
    private Controller mLastController;


    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ToolsTypeActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_type);
        initTitleBar();
        intiView();
    }


    private void intiView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });

        // Three columns match the GridLayoutManager span count below; the gap argument is
        // converted from 48 dp to pixels for the current screen.
        ToolsGridItemDecoration mDividerDecoration = new ToolsGridItemDecoration(3, 1, ScreenUtils.dp2px(getContext(), 48));
        RecyclerView gridRecyclerView = (RecyclerView) findViewById(R.id.gridview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridRecyclerView.addItemDecoration(mDividerDecoration);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        gridRecyclerView.setItemAnimator(null);
        mAdpter = new TypeAdapter(null);
        gridRecyclerView.setAdapter(mAdpter);

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load accepts cached data, so a cached list can appear before the network
        // reply.
        initData(true);
        UmengStatistics.addStatisticEvent(37008008);
    }

    private void initData(boolean isNeedCache) {
        // Cancelling the previous request first means a refresh and a retry never leave two
        // requests tracked at once.
        cancelController(mLastController);
        registController(mLastController = ServicesController.getInstance().getKnowledgeList(getLoginAccount(), isNeedCache, new Listener<KnowledgeListBean>() {
            @Override
            public void onCacheComplete(Controller controller, KnowledgeListBean result) {
                if (result != null) {
                    mAdpter.setData(result.knowledgeList);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // Without a cached list the loading indicator is shown until onNext or onError
                // arrives.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }


            @Override
            public void onNext(Controller controller, KnowledgeListBean result) {
                if (result != null) {
                    mAdpter.setData(result.knowledgeList);
                }

                // Ends the pull-to-refresh animation whether or not the result was null.
                mPullToRefreshView.setRefreshComplete();
                // A non-empty list hides the loading view. An empty or null result keeps the view
                // over the grid with the no-data text.
                if (!mAdpter.isDataEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_333));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Existing entries stay on screen and the error is only toasted. With an empty
                // grid the failed state is shown, and tapping it retries with the cache allowed.
                mPullToRefreshView.setRefreshFail();
                if (!mAdpter.isDataEmpty()) {
                    ToastUtils.show(getContext(), error.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData(true);
                        }
                    });
                }
            }
        }));

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdpter);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_645));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Uses onBackPressed rather than finish(), so any back handling in the base
                // activity also runs.
                ToolsTypeActivity.this.onBackPressed();
            }
        });
    }

    private class TypeAdapter extends CommonRcvAdapter<KnowledgeBean> {

        /**
         * Built on the first type-2 click and reused for later clicks in this adapter.
         */
        private DraviDorCommandHandlers mDraviDorCommandHandlers;

        TypeAdapter(List<KnowledgeBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<KnowledgeBean> onCreateItem(int itemViewType) {
            return new AdapterItem<KnowledgeBean>() {
                FrescoImageView icon;
                TextView name;
                RelativeLayout toolsItemLayout;

                @Override
                public int getLayoutResId() {
                    return R.layout.item_tools_type;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    toolsItemLayout = (RelativeLayout) root.findViewById(R.id.toolsItemLayout);
                }

                @Override
                public void onSetViews() {
                    super.onSetViews();
                    // Forces a square icon regardless of the image's own size.
                    icon.setAspectRatio(1);
                }

                @Override
                public void onUpdateViews(KnowledgeBean model, int position) {
                    super.onUpdateViews(model, position);
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP320PicUrl(model.newIcon)));
                    name.setText(model.name);
                    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) toolsItemLayout.getLayoutParams();
                    // Each cell is one third of the screen width, e.g. 360 px on a 1080 px wide
                    // screen, which makes the rows roughly as tall as the columns are wide.
                    params.height = ScreenUtils.getScreenWidth(getContext()) / 3;
                    toolsItemLayout.setLayoutParams(params);
                }

                @Override
                public void onClickItem(KnowledgeBean model, int position) {
                    // Type 1 opens redirectUrl in the in-app web view with the entry name as
                    // title. Type 2 passes redirectUrl to the command handler. Any other type does
                    // nothing on tap.
                    if (model.type == 1) {
                        PublicWebViewActivity.launch(getActivity(), model.redirectUrl, model.name);
                    } else if (model.type == 2) {
                        if (mDraviDorCommandHandlers == null) {
                            mDraviDorCommandHandlers = new DraviDorCommandHandlers(getActivity());
                        }
                        mDraviDorCommandHandlers.executeCommand(model.redirectUrl);
                    }
                    // The click statistic is recorded with the entry id for every type, including
                    // types that do nothing.
                    UmengStatistics.addStatisticEvent(10090, model.id);
                }

                @Override
                public void onLongClickItem(KnowledgeBean model, int position) {
                }
            };
        }
    }


}

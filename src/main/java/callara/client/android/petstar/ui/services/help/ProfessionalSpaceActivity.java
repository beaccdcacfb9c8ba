/*
 * Shows one professional's profile and their paged answer history in a single RecyclerView, with
 * the view switched between an info tab and an answers tab. The uid from the launching intent
 * drives both server requests, and the screen closes at once if that uid is missing or not
 * positive. Both requests are kept in the one mLastDetailController slot, so starting either one
 * cancels whichever request is still pending. The adapter draws its own tab row inside the list,
 * while a pinned tab bar outside the list is shown only after that row scrolls away. The adapter's
 * callbacks onClickLoadInfo and onClickLoadAnser switch tabs, and load-more stays enabled only on
 * the answers tab while the server reports more items.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ProfessionalAnserHistoryBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ProfessionalAnserHistoryListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ProfessionalInfoAdapter;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.mugen.RecyclerViewAttacher;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects a positive UID extra and may also get a Serializable PROFESSIONAL_BEAN extra, which
 * fills the header before any network result arrives.
 */
public class ProfessionalSpaceActivity extends PetstarActivity {

    public final static String UID = "uid";
    public final static String PROFESSIONAL_BEAN = "professionalbean";

    /**
     * Tab ids passed to the adapter through notifyTabChange, onClickTab and
     * notifyLoadingStateChange, and compared against mCurrentTab.
     */
    public final static int TAB_INFO = 0;
    public final static int TAB_ANSES = 1;

    private long      mUid;
    private int       mCurrentTab = TAB_INFO;
    private TitleBar  mTitleBar;
    private View      mTabLayout;
    private TextView  mInfoBt;
    private TextView  mAnserBt;
    private RecyclerView             mRecyclerView;
    private PullToRefreshView        mPullToRefreshView;
    private ProfessionalInfoAdapter  mAdapter;
    /**
     * Set true in the history request's onStart and false in onNext and onError. Mugen reads it
     * through isLoading() so it does not fire a second load-more while a page is pending.
     */
    private boolean                  isLoading;
    /**
     * Remembered so that switching back to the answers tab restores load-more to the state the
     * last page response left it in.
     */
    private boolean                  isHasMore;
    /**
     * A single slot shared by the detail and history requests, so each new request cancels the
     * previous one of either kind.
     */
    private Controller               mLastDetailController;
    private RecyclerViewAttacher     mLoadMoreAttach;
    private LinearLayout             mAskLayout;
    private ProfessionalBean         mProfessionalBean;
    /**
     * All answers loaded so far, across pages. The whole list is handed to the adapter after each
     * change.
     */
    public List<ProfessionalAnserHistoryBean> mHistoryList = new ArrayList<>();
    /**
     * One-based number of the next page to request. It advances only when a page returns items,
     * and pull-to-refresh resets it to 1. A value of 1 or less means the response is the first
     * page, so the list is replaced rather than appended to.
     */
    private int                                mPageNextNo = 1;
    private final int                          mPageSize  = 20;

    public ProfessionalSpaceActivity() {

    }

    /**
     * A null activity is ignored. The bean extra lets onSafePostCreate fill the header at once.
     */
    public static void launch(Activity activity, ProfessionalBean professionalBean,long uid) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, ProfessionalSpaceActivity.class);
        intent.putExtra(PROFESSIONAL_BEAN, professionalBean);
        intent.putExtra(UID, uid);
        activity.startActivity(intent);
    }

    /**
     * Without a bean, the header waits for the detail request to fill it.
     */
    public static void launch(Activity activity, long uid) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, ProfessionalSpaceActivity.class);
        intent.putExtra(UID, uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        Intent intent = getIntent();
        // getLongExtra defaults to 0, so a missing uid also finishes the screen before the layout
        // is inflated and before any view field is assigned.
        mUid = intent.getLongExtra(UID, 0);
        if (mUid <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_professional_space);

        initTitleBar();
        initView();
        setListener();
    }

    private void initView() {
        mTabLayout = findViewById(R.id.tab_layout);
        mInfoBt = (TextView) findViewById(R.id.info);
        mAnserBt = (TextView) findViewById(R.id.anser);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads only the visible tab. On the answers tab the page is reset to 1
                // so onNext replaces the list instead of appending to it.
                if (mCurrentTab == TAB_INFO) {
                    getProfessionalDetail(false);
                } else if (mCurrentTab == TAB_ANSES) {
                    mPageNextNo = 1;
                    getAnswerHistoryList(false);
                }
            }
        });
        mAdapter = new ProfessionalInfoAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setAdapterListener(new ProfessionalInfoAdapter.OnAdapterListener() {
            @Override
            public void onClickLoadAnser() {
                onClickAnsersTab();
            }

            @Override
            public void onClickLoadInfo() {
                onClickInfoTab();
            }

            @Override
            public void onClickHistoryItem(long helpId) {
                ExpertHelpDetailActivity.launch(ProfessionalSpaceActivity.this,helpId);
            }

            @Override
            public void onClickBusinessMoreLayout(long shopId) {
                ShopDetailActivity.launch(getActivity(), shopId);
            }

            @Override
            public void onClickShopImg(ProfessionalBean bean) {
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(bean.businessImage));
            }
        });

        // Each load-more call requests page mPageNextNo. The page number only advances on a
        // non-empty result, so a failed page is asked for again.
        mLoadMoreAttach = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                getAnswerHistoryList(false);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The load-more offset is 5 on Wi-Fi and 2 otherwise. Load-more starts disabled because
        // the screen opens on the info tab, which is not paged.
        mLoadMoreAttach.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 5 : 2);
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mLoadMoreAttach.start();
        // Show the pinned tab bar once the adapter's own tab row has scrolled out of view
        mLoadMoreAttach.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               if (mAdapter != null && mAdapter.getTabLayoutView() != null) {
                   LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                   // While item 0 is on screen, the bar shows once item 0's top has moved above
                   // minus the tab row's top. For example, with the row at top 300 the bar appears
                   // after more than 300 px of scrolling. Once item 0 is off screen, the bar is
                   // always shown.
                   if (layoutManager.findFirstVisibleItemPosition() == 0) {
                       View child = layoutManager.findViewByPosition(0);
                       int childTop = child.getTop();
                       if (childTop < -mAdapter.getTabLayoutView().getTop()) {
                           mTabLayout.setVisibility(View.VISIBLE);
                       } else {
                           mTabLayout.setVisibility(View.GONE);
                       }
                   }else {
                       mTabLayout.setVisibility(View.VISIBLE);
                   }
               }
            }
        });
        mAskLayout = (LinearLayout) findViewById(R.id.askLayout);
        // On the viewer's own profile the ask button is hidden. initTitleBar makes the same uid
        // check to add an edit button.
        if (mUid == getLoginAccount().getUid()) {
            mAskLayout.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        mAskLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mProfessionalBean != null) {
                    launchPulishIfBindAccount(mProfessionalBean);
                }
            }
        });
        mInfoBt.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mAdapter != null) {
                    // Hides the pinned bar and hands the tab change to the adapter. The next
                    // scroll callback shows the bar again if the in-list row is still off screen.
                    mTabLayout.setVisibility(View.GONE);
                    mAdapter.onClickTab(TAB_INFO);
                }
            }
        });

        mAnserBt.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mAdapter != null) {
                    mTabLayout.setVisibility(View.GONE);
                    mAdapter.onClickTab(TAB_ANSES);
                }
            }
        });
    }

    /**
     * Colors the active tab label R.color.vi and the other R.color.c464646. Any other mCurrentTab
     * value leaves both colors unchanged.
     */
    private void setTabView() {
        if (mCurrentTab == TAB_INFO) {
            mInfoBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mAnserBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
        } else if (mCurrentTab == TAB_ANSES) {
            mAnserBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mInfoBt.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
        }
    }

    /**
     * Scrolls to the top and restores load-more from isHasMore. It fetches the first page only
     * when no answers are held, so switching tabs back and forth reuses data already loaded.
     */
    private void onClickAnsersTab() {
        mCurrentTab = TAB_ANSES;
        setTabView();
        mRecyclerView.smoothScrollToPosition(0);
        mLoadMoreAttach.setLoadMoreEnabled(isHasMore);
        mAdapter.notifyTabChange(mCurrentTab);
        if (mHistoryList.isEmpty()){
            getAnswerHistoryList(true);
        }
    }

    /**
     * Load-more is turned off because the info tab is a single, unpaged response. The detail is
     * fetched only if it has not yet been loaded.
     */
    private void onClickInfoTab() {
        mCurrentTab = TAB_INFO;
        setTabView();
        mRecyclerView.smoothScrollToPosition(0);
        mLoadMoreAttach.setLoadMoreEnabled(false);
        mAdapter.notifyTabChange(mCurrentTab);
        if (mProfessionalBean == null) {
            getProfessionalDetail(true);
        }
    }

    private void launchPulishIfBindAccount(ProfessionalBean model) {
        Account account = AccountManager.getInstance().getLoginAccount();
        // Accounts with login type 1 go straight to publishing. Other accounts without a bound
        // phone are sent to phone binding first.
        if (account.getLoginType() != 1 && !account.isBindPhone()) {
            BindMobileActivity.launchFromExpertHelp(getActivity());
        } else {
            ExpertHelpPublishActivity.launch(getActivity());
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        Intent intent = getIntent();
        // The header is filled from the bean passed by the caller. A later detail response
        // replaces it through setInfoData.
        ProfessionalBean bean = (ProfessionalBean)intent.getSerializableExtra(PROFESSIONAL_BEAN);
        if (bean != null) {
            mAdapter.initHeadView(bean);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Loads only the visible tab's data, and only when nothing for that tab has been loaded
        // yet.
        if (mCurrentTab == TAB_INFO) {
            if (mProfessionalBean == null) {
                getProfessionalDetail(true);
            }
        } else if (mCurrentTab == TAB_ANSES) {
            if (mHistoryList.isEmpty()) getAnswerHistoryList(true);
        }
    }

    private void getAnswerHistoryList(boolean needSetRecycleView) {
        // Cancelling the shared slot keeps a slow older response from overwriting newer state.
        // Because of it, asking for answers also cancels a pending detail request, and the
        // reverse.
        cancelController(mLastDetailController);
        Controller c = ProfessionalController.getInstance().getAnswerHistoryList(getLoginAccount(),  needSetRecycleView, mUid, mPageNextNo, mPageSize, new Listener<ProfessionalAnserHistoryListBean>() {
            @Override
            public void onStart(Controller controller) {
                isLoading = true;
            }

            @Override
            public void onCacheComplete(Controller controller, ProfessionalAnserHistoryListBean result) {
                super.onCacheComplete(controller, result);
                // A cached list is used only for the first page and only when it is non-empty.
                // Later pages come only from onNext.
                if (result.historyList != null && !result.historyList.isEmpty() && mPageNextNo <= 1) {
                    mHistoryList.clear();
                    mHistoryList.addAll(result.historyList);
                    mAdapter.setAnsersData(mHistoryList);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cache for the first page, the adapter shows its loading state until the
                // network answers.
                if (mPageNextNo <= 1) {
                    mAdapter.notifyLoadingStateChange(mCurrentTab, ProfessionalInfoAdapter.LOAD_STATUS_LOADING);
                }
            }

            @Override
            public void onNext(Controller controller, ProfessionalAnserHistoryListBean result) {
                super.onNext(controller, result);
                mPullToRefreshView.refreshComplete();
                // Paging trace with count 45 and page size 20: after page 1 the list holds 20,
                // after page 2 it holds 40, and after page 3 it holds 45, which is at least 45, so
                // load-more is disabled. mPageNextNo goes from 1 to 4.
                if (result.historyList != null && !result.historyList.isEmpty()) {
                    if (mPageNextNo <= 1) {
                        mHistoryList.clear();
                        mHistoryList.addAll(result.historyList);
                        mAdapter.setAnsersData(mHistoryList);
                    } else {
                        mHistoryList.addAll(result.historyList);
                        mAdapter.setAnsersData(mHistoryList);
                    }
                    mPageNextNo++;
                }

                // An empty page ends paging. Otherwise paging ends once the list size reaches the
                // server's total count.
                if (result == null || result.historyList == null || result.historyList.isEmpty()) {
                    isHasMore = false;
                    mLoadMoreAttach.setLoadMoreEnabled(false);
                } else if (mHistoryList.size() >= result.count) {
                    isHasMore = false;
                    mLoadMoreAttach.setLoadMoreEnabled(false);
                } else {
                    isHasMore = true;
                    mLoadMoreAttach.setLoadMoreEnabled(true);
                    // start() is called again after load-more is re-enabled so the attacher keeps
                    // watching the list for the next page.
                    mLoadMoreAttach.start();
                }
                isLoading = false;
                // Still on page 1 with nothing collected means no page ever returned data, so the
                // adapter is switched to LOAD_STATUS_NODATA.
                if ((mHistoryList == null || mHistoryList.isEmpty()) && (mPageNextNo<=1)) {
                    mAdapter.notifyLoadingStateChange(mCurrentTab, ProfessionalInfoAdapter.LOAD_STATUS_NODATA);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mPullToRefreshView.setRefreshFail();
                // An error on the first page with no answers loaded shows the failure state.
                // Otherwise, the existing answers stay and a toast is shown.
                if ((mHistoryList == null || mHistoryList.isEmpty()) && (mPageNextNo<=1)) {
                    mAdapter.notifyLoadingStateChange(mCurrentTab, ProfessionalInfoAdapter.LOAD_STATUS_FAIL);
                } else {
                    ToastUtils.show(getActivity(), error.getDetail());
                }
                // After an error, load-more is re-enabled. mPageNextNo was not advanced, so
                // scrolling to the end retries the same page.
                isHasMore = true;
                mLoadMoreAttach.setLoadMoreEnabled(true);
                isLoading = false;
            }
        });
        registController(mLastDetailController = c);
    }

    private void getProfessionalDetail(boolean needSetRecycleView) {
        cancelController(mLastDetailController);
        Controller c = ProfessionalController.getInstance().getProfessionalDetail(getLoginAccount(), needSetRecycleView, mUid, new Listener<ProfessionalBean>() {
            @Override
            public void onCacheComplete(Controller controller, ProfessionalBean result) {
                super.onCacheComplete(controller, result);
                // Storing the cached result means onSafeCheckData and onClickInfoTab will not
                // request the detail again, and the ask and edit actions become usable.
                mProfessionalBean = result;
                mAdapter.setInfoData(result);
                updateTitleBarTitle(result);
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cached detail, the adapter shows its loading state while the network
                // request runs.
                mAdapter.notifyLoadingStateChange(mCurrentTab, ProfessionalInfoAdapter.LOAD_STATUS_LOADING);
            }

            @Override
            public void onNext(Controller controller, ProfessionalBean result) {
                super.onNext(controller, result);
                mProfessionalBean = result;
                mPullToRefreshView.refreshComplete();
                mAdapter.setInfoData(result);
                updateTitleBarTitle(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mPullToRefreshView.setRefreshFail();
                // The failure state replaces the content only when no detail has ever loaded.
                // Otherwise the loaded profile stays and the error shows as a toast.
                if ((mProfessionalBean == null)) {
                    mAdapter.notifyLoadingStateChange(mCurrentTab, ProfessionalInfoAdapter.LOAD_STATUS_FAIL);
                }else {
                    ToastUtils.show(getActivity(), error.getDetail());
                }
            }
        });
        registController(mLastDetailController = c);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        // Both the system back path and this title-bar back button close the screen.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_3));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The edit button appears only on the viewer's own profile. A click logs a statistics
        // event and opens a web edit page chosen by professionalType, but only after the detail
        // has loaded.
        if (mUid == getLoginAccount().getUid()) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.edit));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mProfessionalBean != null) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.EXPERT_HELP_PROFESSIONAL_SPACE_CLICK_EDIT,mProfessionalBean.professionalType);
                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getProfessionalSpaceEditUrl(mProfessionalBean.professionalType), PetStringUtil.getString(R.string.edit));
                    }
                }
            });
        }
    }

    /**
     * Type 1 and type 2 each get their own title. Any other type, or a null bean, keeps the
     * current title.
     */
    private void updateTitleBarTitle(ProfessionalBean bean){
        if (bean != null) {
            if (bean.professionalType == 1) {
                mTitleBar.setTitleView(PetStringUtil.getString(R.string.daren_main));
            }else if(bean.professionalType == 2){
                mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_3));
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Clears the scroll listener set in initView, which refers to this activity's views. The
        // null check covers the case where onSafeCreate finished early and never created the
        // attacher.
        if (mLoadMoreAttach != null) {
            mLoadMoreAttach.setOnScrollListener(null);
        }
    }
}

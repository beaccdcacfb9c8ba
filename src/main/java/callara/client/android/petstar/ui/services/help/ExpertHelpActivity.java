/*
 * Shows a help hall screen: a pull-to-refresh list of help posts whose header row carries tool
 * shortcuts, an expert pager, a tab pair switching between the essence list and the newest list,
 * and a category menu. onSafeCreate builds the title bar and views, then a PageDataLoader whose
 * callbacks request pages from ExpertHelpController for the current list type. One shared listener
 * feeds every page into PostAdapter and turns load-more on or off. onSafeCheckData and the
 * header's retry both go through updateData, which fetches categories and the first page only when
 * they are missing. Event bus events and detail-screen results then patch single rows in place.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpItem;
import callara.client.android.petstar.ui.services.tools.DiseaseWikiChoiceRaceActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 求助大厅
 *
 */
public class ExpertHelpActivity extends PetstarActivity {

    //数据类
    private static int TYPE_ESSENCE = 0;
    private static int TYPE_NEW = 1;
    /**
     * Holds either TYPE_ESSENCE or TYPE_NEW. It is not assigned until a tab is tapped, so its
     * default 0 equals TYPE_ESSENCE and the first load requests the essence list. Both loader
     * callbacks and the row items' isTypeEssence read it at call time.
     */
    private int mCuttentHelpListType;//当前帖子列表：帖子列表、精华列表
    /**
     * Categories from the last cache or network pass. It stays null until then, which makes
     * updateData, pull-to-refresh and the category menu fetch categories again.
     */
    private List<HelpCategoryBean> mHelpCategoryList;//当前帖子分类列表

    /**
     * Category type read from the launch intent's "type" extra, or 0 when the extra is absent. The
     * category callbacks pick the first category with this type and fall back to the first
     * category in the list.
     */
    private int mType;

    //数据加载：专家列表、分类列表
    private Controller mLastRecommedListController;
    /**
     * Each field holds the request of its kind that is currently pending. A new request can cancel
     * the previous one, and onSafeRelease cancels all of them.
     */
    private Controller mLastCategoryListController;

    /**
     * Category picked from the fetched list. It is reassigned on every category pass and by the
     * category menu, whose early exit compares against its type.
     */
    public HelpCategoryBean mCurrentCategory;//当前分类

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private PostAdapter mPostAdapter;

    /**
     * Pixel width given to each expert cell. It is computed once in onSafeCreate so that four
     * cells fit across the screen.
     */
    private int mExpertListItemWidth;

    //求助列表分页加载
    private PageDataLoader<GetExpertHelpListBean> mHelpsPageDataLoader;
    /**
     * Last help-list page request. Each loader callback cancels it before issuing the next, so
     * this screen keeps at most one page request registered.
     */
    private Controller mLastController;

    /**
     * Starts the screen with no "type" extra, so mType falls back to 0 and category selection
     * looks for type 0.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpActivity.class));
        }
    }

    /**
     * Passes a category type. It only affects which fetched category becomes mCurrentCategory.
     */
    public static void launch(Activity activity, int type) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpActivity.class).putExtra("type",type));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_main);
        // Screen width minus 40 dp, split four ways with integer division. On a 1080 px screen at
        // density 3 this gives (1080 - 120) / 4 = 240 px per expert cell.
        mExpertListItemWidth = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dp2px(getContext(), 40)) / 4;
        mType = getIntent().getIntExtra("type",0);
        // Order matters: initView creates mRecyclerView, mPullToRefreshView and the header item,
        // and initPageLoader hands all three to the loader.
        initTitleBar();
        initView();
        initPageLoader();
    }

    //初始化列表数据
    private void initPageLoader() {
        // Built as an anonymous subclass. The loader decides when a first or next page is due and
        // calls back here with paging values. The list type is read at call time, so a tab switch
        // followed by loadFirstPageData requests the other list. The last argument is 5 on Wi-Fi
        // and 2 otherwise.
        mHelpsPageDataLoader = new PageDataLoader<GetExpertHelpListBean>(mRecyclerView, null, false, 20,
                NetworkUtils.isWifiConnected(getContext())? 5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                //加载第一页数据
                cancelController(mLastController);
                // Cancelling first keeps a slower earlier response from reaching the shared
                // listener after a newer request. mCuttentHelpListType is only ever set to one of
                // the two constants, so exactly one branch runs.
                if (mCuttentHelpListType == TYPE_NEW) {
                    registController(mLastController = ExpertHelpController.getInstance().getAllHelpList(getLoginAccount(), needCache, 0, 0, pageNextNo, pageSize, listener));
                } else if (mCuttentHelpListType == TYPE_ESSENCE) {
                    registController(mLastController = ExpertHelpController.getInstance().getEssenceHelpList(getLoginAccount(), needCache, 0, pageNextNo, pageSize, listener));
                }
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                //加载下一页
                cancelController(mLastController);
                if (mCuttentHelpListType == TYPE_NEW) {
                    // Next pages always skip the cache; only a first page honours needCache.
                    registController(mLastController = ExpertHelpController.getInstance().getAllHelpList(getLoginAccount(), false, 0, 0, pageNextNo, pageSize, listener));
                } else if (mCuttentHelpListType == TYPE_ESSENCE) {
                    registController(mLastController = ExpertHelpController.getInstance().getEssenceHelpList(getLoginAccount(), false, 0, pageNextNo, pageSize, listener));
                }
            }
        };
        // The loader drives the pull-to-refresh view and the header item's loading, fail and
        // no-data states. The delegate listener set here is where page rows reach the adapter.
        mHelpsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mHelpsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpMainHeadItem);
        mHelpsPageDataLoader.setDelegateLoadListener(getExpertHelpListsListener());
        // Created after the loader because hasFootView reads mHelpsPageDataLoader. It starts with
        // no rows and keeps the header item as its permanent header.
        mPostAdapter = new PostAdapter(null);
        mRecyclerView.setAdapter(mPostAdapter);

    }

    //监听求助列表数据
    private Listener<GetExpertHelpListBean> getExpertHelpListsListener(){
        return new Listener<GetExpertHelpListBean>() {
            // Lives in the single listener object built for the loader, so its value carries over
            // from load to load. It is set when a cache pass delivers rows and cleared only by
            // onCacheFail.
            boolean isCache;
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                // An empty cache leaves the list untouched. A first-page cache pass replaces all
                // rows, and a later one appends.
                if (result.helps == null || result.helps.isEmpty()) {
                    //没有缓存
                } else {
                    //有缓存
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.setData(result.helps);
                    } else {
                        mPostAdapter.addDatas(result.helps);
                    }
                    isCache = true;
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                isCache = false;
                // No cached rows, so the header item shows its loading state while the network
                // call runs.
                mHelpsPageDataLoader.setUILoading();//显示加载中
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                // For network rows, a first page replaces the list and an empty first page clears
                // it. A next page appends, and an empty next page changes nothing.
                if (result.helps == null || result.helps.isEmpty()) {
                    //没有数据
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        //加载第一页数据，显示空

                        mPostAdapter.clearDatas();
                    }
                } else {
                    //有数据
                    if (mHelpsPageDataLoader.isLoadFirstData()) {
                        //加载第一页数据，重新设置列表
                        mPostAdapter.setData(result.helps);
                    } else {
                        //加载下一页，在原有的基础加载更多
                        mPostAdapter.addDatas(result.helps);
                    }
                }

                // Load-more stops when a page is empty or the adapter holds at least result.count
                // rows. With count 45 and 20-row pages it stops after the third page (20 + 20 +
                // 5). The footer is refreshed only when the flag actually flips.
                if (result.helps == null || result.helps.isEmpty() || mPostAdapter.getDataCount() >= result.count) {
                    //小于页数据或者看光了
                    if (mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(false);//不能加载更多了
                        mPostAdapter.updateHeaderAndFooter();
                    }
                }else {
                    if (!mHelpsPageDataLoader.isLoadMoreEnabled()) {
                        mHelpsPageDataLoader.setLoadMoreEnabled(true);//继续加载
                        mPostAdapter.updateHeaderAndFooter();
                    }

                    // A short first page is topped up at once. If the first page brings 12 rows,
                    // count is 30 and the page size is 20, then 12 < 30 keeps load-more on and 12
                    // < 20 requests the next page without waiting for a scroll.
                    if (mHelpsPageDataLoader.isLoadFirstData() && mPostAdapter.getDataCount() < mHelpsPageDataLoader.getPageSize()) {
                        //加载第一页数据，并且不足一页则继续加载下一页
                        mHelpsPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // If the adapter is empty when the request completes, the no-data text replaces
                // the loading view.
                if (mPostAdapter.isDataEmpty()) {
                    mHelpsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // isCache is true only after a cache pass delivered rows. Those rows are kept and
                // a failed network call only toasts, unless the list is empty. With no cache the
                // list is cleared and the fail view is shown when the first page fails or nothing is
                // shown; a failed next page only toasts.
                if (isCache) {
                    //没有数据时显示异常，否则Toast异常
                    if (mPostAdapter.isDataEmpty()) {
                        mHelpsPageDataLoader.setUILoadFail(error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                } else if (mHelpsPageDataLoader.isLoadFirstData() || mPostAdapter.isDataEmpty()) {
                    mPostAdapter.clearDatas();
                    mHelpsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Header row of the help list. It binds the shortcut, tab and category views, builds the
     * expert pager, and serves as the loader's loading, fail and no-data area.
     */
    private class ExpertHelpMainHeadItem extends WithLoadingViewHeadItem{

        private View diseaseWikiView;
        private View diseaseCheckView;
        private View myHelpView;
        private ViewPager mViewPager;
        private MyPagerAdapter mPagerAdapter;
        public ExpertHelpMainHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.exper_help_main_head_item;
        }

        private CirclePageIndicator circlePageIndicator;

        private TextView helpEssence;
        private TextView helpNew;
        private TextView classifyVeiw;

        private TextView exceptNodataView;
        private View expertListLayout;

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            diseaseWikiView = root.findViewById(R.id.disease_wiki);
            diseaseCheckView = root.findViewById(R.id.disease_check);
            myHelpView = root.findViewById(R.id.my_help);
            mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
            circlePageIndicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
            helpEssence = (TextView) root.findViewById(R.id.help_essence);
            helpNew = (TextView) root.findViewById(R.id.help_new);
            classifyVeiw = (TextView) root.findViewById(R.id.classify);
            exceptNodataView = (TextView) root.findViewById(R.id.except_nodata_view);
            expertListLayout = root.findViewById(R.id.expert_list_layout);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();

            // Pager pages are built from mExpertList at this point, with up to four experts per
            // page.
            mPagerAdapter = new MyPagerAdapter(mExpertList);
            mViewPager.setAdapter(mPagerAdapter);

            circlePageIndicator.setViewPager(mViewPager);

            circlePageIndicator.setFillColor(Color.parseColor("#cacaca"));
            circlePageIndicator.setPageColor(Color.parseColor("#e8e8e8"));

            // The two tool shortcuts log a statistics event and open their screen. The my-help
            // shortcut opens the user's own help list without logging.
            diseaseWikiView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    DiseaseWikiChoiceRaceActivity.launch(ExpertHelpActivity.this.getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.EXPERT_HELP_DISEASE_WIKI);

                }
            });
            diseaseCheckView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.EXPERT_HELP_DISEASE_CHECK);

                    PublicWebViewActivity.launch(ExpertHelpActivity.this.getActivity(), "http://www.vetcheck.example/examine/examine.jsp", PetStringUtil.getString(R.string.disease_check));
                }
            });
            myHelpView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    MyHelpListActivity.launch(ExpertHelpActivity.this.getActivity());
                }
            });

            // A tab tap does nothing when that tab is already active. Otherwise the type is
            // changed before loadFirstPageData so the loader callbacks request the new list. The
            // two tab colours then swap, and the choice is logged as 1 or 2.
            helpEssence.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    if (mCuttentHelpListType != TYPE_ESSENCE) {
                        mCuttentHelpListType = TYPE_ESSENCE;
                        mHelpsPageDataLoader.loadFirstPageData(true);
                        helpEssence.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
                        helpNew.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

                        UmengStatistics.addStatisticEvent(UmengStatistics.HELP_LIST_TYPE, 1L);
                    }
                }
            });

            helpNew.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    if (mCuttentHelpListType != TYPE_NEW) {
                        mCuttentHelpListType = TYPE_NEW;
                        mHelpsPageDataLoader.loadFirstPageData(true);
                        helpNew.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
                        helpEssence.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

                        UmengStatistics.addStatisticEvent(UmengStatistics.HELP_LIST_TYPE, 2L);
                    }
                }
            });
            // Opens the category action sheet. When no categories are loaded yet, it fetches them
            // first instead.
            classifyVeiw.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    showActionMenu();
                }
            });
        }

        /**
         * Retry from the fail view runs the same cache-enabled refresh as the first data check.
         */
        @Override
        public void onClickLoadFailView() {
            updateData(true);
        }

        /**
         * Loading area height in dp: the list's measured height less a fixed 336 dp block. With a
         * 1600 px list at density 3, 1600 - 1008 = 592 px, which is about 197 dp.
         */
        @Override
        public int getLoadingViewHeight() {
            return ScreenUtils.px2dp(ExpertHelpActivity.this.getContext(), mRecyclerView.getMeasuredHeight() - ScreenUtils.dp2px(ExpertHelpActivity.this.getContext(), 336));
        }

        public void setExceptNodata() {
        }

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
        }

        /**
         * Grid adapter for one pager page of experts. Each cell shows the avatar, name, title and
         * a rank badge.
         */
        public class BrainTeamRecyclerAdapter extends CommonRcvAdapter<ProfessionalBean> {
            protected BrainTeamRecyclerAdapter(List<ProfessionalBean> data) {
                super(data);
            }

            @Override
            public AdapterItem<ProfessionalBean> onCreateItem(int itemViewType) {
                return new AdapterItem<ProfessionalBean>() {
                    public LinearLayout rootLayout;
                    public FrescoImageView icon;
                    public ImageView vipIcon;
                    public TextView name;
                    public TextView description;
                    public TextView anserHimView;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.brain_team_list_item;
                    }

                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        vipIcon = (ImageView) root.findViewById(R.id.vip_icon);
                        anserHimView = (TextView) root.findViewById(R.id.anser_him);
                        rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
                        icon = (FrescoImageView) root.findViewById(R.id.icon);
                        name = (TextView) root.findViewById(R.id.name);
                        description = (TextView) root.findViewById(R.id.description);
                        // Fixed widths keep long names and titles inside one of the four columns
                        // instead of widening the cell.
                        description.setLayoutParams(new LinearLayout.LayoutParams(mExpertListItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                        name.setMaxWidth(mExpertListItemWidth);
                    }

                    @Override
                    public void onUpdateViews(ProfessionalBean model, int position) {
                        super.onUpdateViews(model, position);
                        icon.setImageURI(model.getBigIconUri());
                        name.setText(model.name);
                        description.setText(model.title);
                        // The badge appears for the doyen and expert ranks, each with its own
                        // drawable, and is hidden for every other type. Setting GONE also clears a
                        // badge left over from a recycled cell.
                        if (model.professionalType == ProfessionalBean.TYPE_DOYEN) {
                            vipIcon.setVisibility(View.VISIBLE);
                            vipIcon.setBackgroundResource(R.drawable.professional_doyen_icon);
                        } else if (model.professionalType == ProfessionalBean.TYPE_EXPERT) {
                            vipIcon.setVisibility(View.VISIBLE);
                            vipIcon.setBackgroundResource(R.drawable.professional_exper_icon);
                        } else {
                            vipIcon.setVisibility(View.GONE);
                        }

                        // The listener is set again on every bind, so it captures the current
                        // model rather than one from a recycled cell. Publishing goes through
                        // launchPulishIfBindAccount with this expert, which checks binding,
                        // availability and self-asking.
                        anserHimView.setOnClickListener(new OnNotFastClickListener() {
                            @Override
                            public void onSafeClickNotFast(View view) {
                                UmengStatistics.addStatisticEvent(UmengStatistics.EXPERT_HELP_CLICK_ANSER_HIM, model.professionalType);
                                if (!InterceptUtils.interceptAvatar()) {
                                    launchPulishIfBindAccount(model);
                                }
                            }
                        });

                    }

                    // Tapping the cell itself opens the expert's space page.
                    @Override
                    public void onClickItem(ProfessionalBean model, int position) {
                        ProfessionalSpaceActivity.launch(ExpertHelpActivity.this.getActivity(), model, model.uid);
                    }

                    @Override
                    public void onLongClickItem(ProfessionalBean model, int position) {

                    }
                };
            }
        }

        /**
         * Splits the expert list into pages of four for the ViewPager. Each page becomes its own
         * 4-column grid.
         */
        private class MyPagerAdapter extends PagerAdapter {
            private RecyclerView expertListRecyclerView;
            private BrainTeamRecyclerAdapter brainTeamRecyclerAdapter;
            private List<List<ProfessionalBean>> mDataList = new ArrayList<>();

            /**
             * Chunking trace for 6 experts: i = 0 starts a list, i = 3 closes it with four
             * entries, i = 4 starts another, and i = 5 is the last index and closes it with two,
             * giving two pages. A null list gives zero pages. Unlike setData, this does not
             * notify, because the pager is not attached yet.
             */
            public MyPagerAdapter(List<ProfessionalBean> data) {
                if (data != null) {
                    mDataList.clear();
                    List<ProfessionalBean> itemList = null;
                    for (int i = 0; i < data.size(); i++) {
                        if (i%4 == 0) {
                            itemList = new ArrayList<ProfessionalBean>();
                        }
                        if (itemList != null) {
                            itemList.add(data.get(i));
                            if ((i%4 == 3) || (i == (data.size()-1))) {
                                mDataList.add(itemList);
                            }
                        }

                    }
                }
            }

            /**
             * Uses the same grouping as the constructor, but clears earlier pages first and
             * notifies the pager so the page count and indicator update.
             */
            public void setData(List<ProfessionalBean> data) {
                mDataList.clear();
                if (data != null) {

                    List<ProfessionalBean> itemList = null;
                    for (int i = 0; i < data.size(); i++) {
                        if (i%4 == 0) {
                            itemList = new ArrayList<ProfessionalBean>();
                        }
                        if (itemList != null) {
                            itemList.add(data.get(i));
                            if ((i%4 == 3) || (i == (data.size()-1))) {
                                mDataList.add(itemList);
                            }
                        }
                    }
                }

                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the inflated root as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each call inflates a fresh page. The two fields end up pointing at whichever
                // page was instantiated last, because the pager also creates pages next to the
                // visible one.
                View root = LayoutInflater.from(container.getContext()).inflate(R.layout.help_expect_list_pager_item,container,false);

                expertListRecyclerView = (RecyclerView) root.findViewById(R.id.recycle_view);
                expertListRecyclerView.setLayoutManager(new GridLayoutManager(ExpertHelpActivity.this.getContext(), 4));
                expertListRecyclerView.setItemAnimator(null);

                brainTeamRecyclerAdapter = new BrainTeamRecyclerAdapter(mDataList.get(position));
                expertListRecyclerView.setAdapter(brainTeamRecyclerAdapter);

                // This method must add the page to the container; destroyItem removes the same
                // view object.
                container.addView(root);
                return root;


            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        }
    }

    private ExpertHelpMainHeadItem mExpertHelpMainHeadItem;

    private List<ProfessionalBean> mExpertList;
    private void loadExpertList(boolean needCache) {
        //专家列表暂不加载
    }

    /**
     * The request always asks the controller for cache (true), whatever needCache is; needCache is
     * only forwarded to loadExpertList. The pending request is cancelled first, so repeated
     * triggers leave only one category request.
     */
    private void loadCategoryData(final boolean needCache) {
        cancelController(mLastCategoryListController);
        mLastCategoryListController = ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CategoryListBean>() {
            // Makes loadExpertList run once per category request, whether the cache pass, the
            // network pass or an error reaches it first.
            boolean isLoadExpertList;

            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                if (result.categorys == null || result.categorys.isEmpty()) {
                    //没有缓存
                } else {
                    //有缓存
                    boolean isExisitSetType = false;
                    // Prefers the category whose type matches mType. With categories of types 3, 5
                    // and 7 and mType 5, the second one becomes current; with mType 0, the first
                    // one does. The type-to-icon map for the list rows is refreshed as well.
                    mHelpCategoryList = result.categorys;
                    mCurrentCategory = result.categorys.get(0);

                    for (HelpCategoryBean bean : result.categorys) {
                        if (bean.type == mType) {
                            mCurrentCategory = bean;
                            isExisitSetType = true;
                            break;
                        }
                    }
                    if (!isExisitSetType) {
                        mCurrentCategory = result.categorys.get(0);
                    }

                    isLoadExpertList = true;
                    loadExpertList(needCache);

                    mPostAdapter.setCategoryMap(result.categorys);
                }
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                if (result.categorys == null || result.categorys.isEmpty()) {

                } else {
                    // The network result repeats the selection and overwrites the cached choice
                    // and list.
                    mCurrentCategory = result.categorys.get(0);
                    boolean isExisitSetType = false;
                    for (HelpCategoryBean bean : result.categorys) {
                        if (bean.type == mType) {
                            mCurrentCategory = bean;
                            isExisitSetType = true;
                            break;
                        }
                    }
                    if (!isExisitSetType) {
                        mCurrentCategory = result.categorys.get(0);
                    }
                    mHelpCategoryList = result.categorys;

                    if (!isLoadExpertList) {
                        isLoadExpertList = true;

                        loadExpertList(needCache);
                    }
                    mPostAdapter.setCategoryMap(result.categorys);
                }

            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failed network pass still shows a toast, even when cached categories are
                // already in use.
                ToastUtils.show(getContext(), error.getDetail());

                if (!isLoadExpertList) {
                    isLoadExpertList = true;
                    loadExpertList(needCache);
                }
                if (mCurrentCategory == null || mExpertList == null || mExpertList.isEmpty()) {
                    mExpertHelpMainHeadItem.setExceptNodata();
                }
            }
        });

    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        // Animations are turned off so that replaced or inserted rows redraw without the default
        // change animation.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh fetches categories only when they are missing. It always reloads the
        // first help page from the network, skipping the cache.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mHelpCategoryList == null || mCurrentCategory == null) {
                    loadCategoryData(false);
                } else {
                    if (mExpertList == null || mExpertList.isEmpty()) {
                        loadExpertList(false);
                    }
                }

                //刷新整个列表
                mHelpsPageDataLoader.loadFirstPageData(false);
            }
        });
        // Created here, before initPageLoader, which hands it to the loader. PostAdapter returns
        // this same instance as its header.
        mExpertHelpMainHeadItem = new ExpertHelpMainHeadItem(getActivity(),mRecyclerView);
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registers for the delete and publish-complete events; onSafeRelease unregisters.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        updateData(true);
    }

    /**
     * Loads only what is missing: categories when none are known, and the first help page when the
     * adapter is empty and no load is running. A re-check with rows on screen therefore issues no
     * help request.
     */
    private void updateData(boolean needCache) {
        //刷新分类列表
        if (mHelpCategoryList == null || mCurrentCategory == null) {
            loadCategoryData(needCache);
        } else {
            if (mExpertList == null || (mExpertList.isEmpty() && needCache)) {
                loadExpertList(needCache);
            }
        }
        if (mPostAdapter.isDataEmpty()) {
            if (!mHelpsPageDataLoader.isLoadingData()) {
                mHelpsPageDataLoader.loadFirstPageData(needCache);
            }
        }
    }

    /**
     * Cancels all three kinds of pending request, then unregisters from the event bus and releases
     * the loader if it was created.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        cancelController(mLastRecommedListController);
        cancelController(mLastCategoryListController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mHelpsPageDataLoader != null) {
            mHelpsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {

        super.onSafeDestroy();
        releaseCommonAdapter(mPostAdapter);
    }

    public class PostAdapter extends CommonRcvAdapter<ExpertHelpBean> {

        /**
         * Maps each category type to its small icon for ExpertHelpItem. When a type repeats, the
         * icon of the last entry wins.
         */
        private Map<Integer, String> mCategoryMap = new ArrayMap<Integer, String>();
        public void setCategoryMap(List<HelpCategoryBean> categoryList) {
            for (HelpCategoryBean bean : categoryList ) {
                mCategoryMap.put(bean.type, bean.smallIcon);
            }
            notifyDataSetChanged();
        }

        protected PostAdapter(List<ExpertHelpBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        /**
         * The load-more footer shows only while more pages are allowed, some rows exist and a load
         * is running. The listener calls updateHeaderAndFooter when the first condition changes.
         */
        @Override
        public boolean hasFootView() {
            return mHelpsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mHelpsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterItem<ExpertHelpBean> onCreateItem(int itemViewType) {
            return new ExpertHelpItem() {

                @Override
                public Map<Integer, String> getCategoryMap() {
                    return PostAdapter.this.mCategoryMap;
                }

                @Override
                public void onClickItem(ExpertHelpBean model, int position) {
                    super.onClickItem(model, position);
                    // Opens the detail screen with request code 352. onSafeActivityResult matches
                    // the same code to update this row's review count.
                    ExpertHelpDetailActivity.launchForResult(ExpertHelpActivity.this.getActivity(), model, 352);

                }

                @Override
                public boolean isTypeEssence() {
                    return mCuttentHelpListType == TYPE_ESSENCE;
                }
            };
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ExpertHelpActivity.this.getActivity(), mRecyclerView);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpMainHeadItem;
        }

        /**
         * New posts go right below the pinned ones: with rows [top, top, normal] the post lands at
         * index 2. If the list is empty or every row is pinned, no index is found and nothing is
         * inserted.
         */
        public void insertDataToList(ExpertHelpBean help) {
            List<ExpertHelpBean> data = getData();
            int position = -1;
            int count = data.size();
            for (int i = 0; i < count; i++) {
                if(!data.get(i).isTop()) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                insertData(position, help);
            }
        }

        /**
         * Removes the first row with the given id; an id that is not found changes nothing.
         */
        public void deleteData(long deleteExpertHelpId) {
            List<ExpertHelpBean> expertHelpBeans = getData();
            int count = expertHelpBeans.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean bean = expertHelpBeans.get(i);
                if (bean.id == deleteExpertHelpId) {
                    removeData(i);
                    break;
                }
            }
        }

        /**
         * Finds the row by id, writes the new count into that bean and redraws only that row.
         */
        public void updateReviewCount(long deleteExpertHelpId, int reviewCount) {
            List<ExpertHelpBean> expertHelpBeans = getData();
            int count = expertHelpBeans.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpBean bean = expertHelpBeans.get(i);
                if (bean.id == deleteExpertHelpId) {
                    bean.reviewCount = reviewCount;
                    updateItem(i);
                    break;
                }
            }
        }

    }
    /**
     * Back finishes the screen. The right button starts a general help publish and the search view
     * opens search across all types, each behind its own InterceptUtils check.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.publish_help));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (!InterceptUtils.interceptAvatar()) {
                    launchPulishIfBindAccount(null);
                }
            }
        });

        View searchView = findViewById(R.id.search_view);
        searchView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (!InterceptUtils.interceptVistor()) {
                    SearchExpertHelpActivity.launch(ExpertHelpActivity.this, ExpertHelpBean.TYPE_All);
                }
            }
        });
    }

    /**
     * Publishing needs login type 1 or a bound phone; otherwise the bind-mobile screen opens. With
     * an expert, it refuses when isAnswer is false or when the expert's uid is the user's own, and
     * only then opens publish for that expert. Without an expert it opens a general publish. Each
     * launch of the publish screen is logged.
     */
    private void launchPulishIfBindAccount(ProfessionalBean model) {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account.getLoginType() == 1 || account.isBindPhone()) {
            if (model != null) {
                if (!model.isAnswer()) {
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.ask_professional_busy));
                } else {
                    if (model.uid == getLoginAccount().getUid()) {
                        ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.donot_ask_myself));
                    } else {
                        ExpertHelpPublishActivity.launch(getActivity(), model);
                        UmengStatistics.addStatisticEvent(UmengStatistics.HELP_GOTO_PUBLISH);
                    }
                }
            } else {
                ExpertHelpPublishActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.HELP_GOTO_PUBLISH);
            }
        } else {
            BindMobileActivity.launchFromExpertHelp(getActivity());
        }
    }

    /**
     * A help deleted elsewhere loses its matching row here too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        mPostAdapter.deleteData(event.helpId);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen opened by list rows are handled. An OK result
        // carries the updated bean under "ExpertHelpBean".
        if (requestCode == 352) {
            if (resultCode == Activity.RESULT_OK) {
                ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra("ExpertHelpBean");
                if (expertHelpBean != null) {
                    mPostAdapter.updateReviewCount(expertHelpBean.id, expertHelpBean.reviewCount);
                }
            }
        }
    }

    /**
     * With no categories or no current category, this only starts a fetch and returns, so the
     * sheet appears on a later tap.
     */
    private void showActionMenu() {
        if (mHelpCategoryList == null || mHelpCategoryList.size() == 0|| mCurrentCategory == null) {
            loadCategoryData(true);
            return;
        }
        int size = mHelpCategoryList.size();
        String[] names = new String[size];
        // Sheet titles follow list order, so the tapped index maps straight back into
        // mHelpCategoryList.
        for (int i = 0;i < size;i ++) {
            names[i] = mHelpCategoryList.get(i).name;
        }
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(names);
        builder.setCancelableOnTouchOutside(true);
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                HelpCategoryBean choiceCategory = mHelpCategoryList.get(index);

                UmengStatistics.addStatisticEvent(UmengStatistics.EXPERT_HELP_CLICK_CATEGORY, (choiceCategory.type));

                // Reselecting the current type is still logged but changes nothing else.
                if (choiceCategory.type == mCurrentCategory.type) {
                    return;
                }

                mCurrentCategory = choiceCategory;
                loadExpertList(true);

            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpPublishCompleteEvent event) {
        // A newly published post is inserted only while the newest list is shown; the essence list
        // is left as it is.
        if (mCuttentHelpListType == TYPE_NEW) {
            mPostAdapter.insertDataToList(event.expertHelpBean);
        }
    }

}

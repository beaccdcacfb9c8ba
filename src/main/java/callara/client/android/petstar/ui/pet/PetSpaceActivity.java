/*
 * Shows one pet's space page: a header built from the pet's detail, a sticky tab, and a paged
 * three-column list that switches between the pet's records and its photos. onSafeCreate reads the
 * pet and user ids from the intent, builds the adapter and one PageDataLoader per tab, and
 * onSafeCheckData then requests the detail. The detail listener rebuilds the header models and,
 * once the request completes, starts the first records page. The two list listeners append models
 * and switch the footer between loading, more and end states. Event bus subscriptions reload the
 * detail or the records when records, shares, notices or pet info change. The class also serves as
 * the photo source for the full-screen photo viewer through the UserPhotoObserverAble methods.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.library.bean.PetEventGroupListBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.bean.Poster;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.events.PetNoticeDeleteEvent;
import callara.client.android.library.events.pet.PetRecordAddEvent;
import callara.client.android.library.events.pet.PetRecordDelEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.http.bean.GetUserRecordListBean;
import callara.client.android.library.http.bean.PetPhotoBean;
import callara.client.android.library.http.bean.PetPhotoListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.person.UserPhotoActivity;
import callara.client.android.petstar.ui.person.UserPhotoObserver;
import callara.client.android.petstar.ui.person.UserPhotoObserverAble;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.petstar.ui.person.decoration.UserPhotoGridDecoration;
import callara.client.android.petstar.ui.pet.decoration.PetTabStickyDecoration;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.pet.model.PetPhotoModel;
import callara.client.android.petstar.ui.pet.model.PetRecordAddModel;
import callara.client.android.petstar.ui.pet.model.PetRecordModel;
import callara.client.android.petstar.ui.pet.model.PetSpaceHeaderModel;
import callara.client.android.petstar.ui.pet.model.PetTabModel;
import callara.client.android.petstar.ui.pet.notice.PetNoticeListActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetInfoActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.walk.WalkTrackActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the callback target for the add-record panel, the header, the photo and record cells and
 * the tab, so every click in the list comes back to this class.
 */
public class PetSpaceActivity extends PetstarActivity implements PetRecordAddPanel.OnAddRecordListener, PetSpaceHeaderModel.OnPetHeaderListener
        , UserPhotoObserverAble, PetPhotoModel.OnPhotoClickListener, PetRecordModel.OnRecordClickListener, PetTabModel.OnUserTabClickListener {
    /**
     * Checked in onSafeActivityResult, where a matching OK result with data carries the chosen
     * food under the "result" extra.
     */
    private static final int REQUEST_CODE_CHOICE_FOOD = 24578;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private View mInfoView;
    private PetRecordAddModel mRecordAddModel;
    private EventWindow mEventDialog;
    private PetRecordAddPanel mAddRecordPanel;
    private LoadingModel mLoadingModel;
    private LoadMoreModel mLoadMoreModel;

    private RecordDateDecoration mDateDecoration;
    private UserBean mUserBean;
    /**
     * Both ids default to -1 when the extra is absent, and onSafeCreate finishes the activity
     * unless both are positive.
     */
    private long mUserId;
    private PageDataLoader<GetUserRecordListBean> mPostersPageDataLoader;
    private PageDataLoader<PetPhotoListBean> mPhotoPageDataLoader;

    /**
     * Set once in onSafeCreate from the login account. It controls the edit screen, the add-record
     * model, the event list request and record deletion.
     */
    private boolean isMe;
    /**
     * Used as the page size for record list requests only. Photo requests use the pageSize the
     * loader passes in.
     */
    private static final int mPageSize = 32;

    /**
     * Reuses an open page for the same pet instead of stacking a second one. Each open
     * PetSpaceActivity is matched by its activity key, which is String.valueOf(mPetId), so petId
     * 42 matches the key "42". On a match, closeToTarget is called and nothing new starts. Nothing
     * happens when activity is null.
     */
    public static void launch(Activity activity, long petId, long userId, UserBean user) {
        if (activity != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(PetSpaceActivity.class);
            if (activities != null) {
                for (Activity activity1 : activities) {
                    PetSpaceActivity usersActivity = (PetSpaceActivity) activity1;
                    if (String.valueOf(petId).equals(usersActivity.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(activity1);
                        return;
                    }
                }
            }

            activity.startActivity(new Intent(activity, PetSpaceActivity.class)
                    .putExtra("petId", petId)
                    .putExtra("userId", userId)
                    .putExtra("user", user));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Restores the detail saved in onSaveInstanceState under "data". onSafeCheckData then
        // skips the detail request and loads the list directly.
        if (savedInstanceState != null) {
            mGetPetDetailBean = (GetPetDetailBean) savedInstanceState.getSerializable("data");
        }
        mUserBean = (UserBean) getIntent().getSerializableExtra("user");
        mUserId = getIntent().getLongExtra("userId", -1);
        mPetId = getIntent().getLongExtra("petId", -1);
        // Without a positive pet id and a positive user id, no views are built and the activity
        // finishes.
        if (mPetId > 0 && mUserId > 0) {
            isMe = getLoginAccount().isMyPet(mPetId);
            setContentView(R.layout.activity_other_petinfo);
            initLoadingModel();
            initView();

            // The span size lookup comes from the adapter, so the adapter decides how many of the
            // 3 columns each item fills. setSpanCount keeps the adapter's count equal to the
            // layout's.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            mAdapter = new PetSpaceAdapter(mLoadingModel, mLoadMoreModel);
            layoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
            mAdapter.setSpanCount(3);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
            // Shared by both loaders. When scrolling stops, the adapter is asked to notify the
            // models that need to play or load.
            RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mAdapter != null) {
                            mAdapter.notifyAllNeedPlayLoadModes();
                        }
                    }

                }
            };
            mPostersPageDataLoader = new PageDataLoader<GetUserRecordListBean>(mRecyclerView, onScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<GetUserRecordListBean> delegateLoadListener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    // Cancels the previous records request before registering a new one. This
                    // keeps only one in flight and keeps mLastController pointing at the latest.
                    cancelController(mLastController);
                    // The first page always asks for cache, whatever needCache says, and sends
                    // mPageSize (32) instead of the loader's pageSize.
                    registController(mLastController = PetController.getInstance().getUserRecordList(getLoginAccount(), true, mPetId, mPageSize, pageNextNo, delegateLoadListener));
                }

                protected void onLoadNextPageData(Listener<GetUserRecordListBean> delegateLoadListener, long pageNextNo, int pageNum, int pageSize) {
                    // Next pages are requested only while the records tab is shown, so scrolling
                    // in the photo tab never pages records.
                    if (mAdapter.isPostType()) {
                        cancelController(mLastController);
                        registController(mLastController = PetController.getInstance().getUserRecordList(getLoginAccount(), false, mPetId, mPageSize, pageNextNo, delegateLoadListener));
                    }
                }
            };
            // Results from this loader go to mGetPetRecordListener.
            mPostersPageDataLoader.setDelegateLoadListener(mGetPetRecordListener);
            mPhotoPageDataLoader = new PageDataLoader<PetPhotoListBean>(mRecyclerView, onScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<PetPhotoListBean> delegateLoadListener, boolean needCache,
                                                   long pageNextNo, int pageNum, int pageSize) {
                    // Uses its own controller slot, so a photo request never cancels a records
                    // request.
                    cancelController(mLastPhotoController);
                    registController(mLastPhotoController = PetController.getInstance().recordPhotos(getLoginAccount(),
                            needCache, mPetId, pageSize, pageNextNo, delegateLoadListener));
                }

                @Override
                protected void onLoadNextPageData(Listener<PetPhotoListBean> delegateLoadListener, long pageNextNo,
                                                  int pageNum, int pageSize) {
                    // Photo pages continue only while the photo tab is shown.
                    if (mAdapter.isPhotoType()) {
                        cancelController(mLastPhotoController);
                        registController(mLastPhotoController = PetController.getInstance().recordPhotos(getLoginAccount(),
                                false, mPetId, pageSize, pageNextNo, delegateLoadListener));
                    }
                }
            };
            mPhotoPageDataLoader.setDelegateLoadListener(mGetPetPhotoListener);
        } else {
            finish();
        }

    }

    /**
     * The failure item retries the first page of whichever tab is shown, with cache. The empty
     * item opens the picker to share for this pet. Both models are passed to the adapter when it
     * is built, so this must run before the adapter is created.
     */
    private void initLoadingModel() {
        mLoadingModel = new LoadingModel() {
            @Override
            public void onClickLoadFailItem() {
                if (mAdapter.isPostType()) {
                    mPostersPageDataLoader.loadFirstPageData(true);
                } else if (mAdapter.isPhotoType()) {
                    mPhotoPageDataLoader.loadFirstPageData(true);
                }
            }

            @Override
            public void onClickLoadEmptyItem() {
                getPickerModule().launchToShare(mPetId, true);
            }
        };
        mLoadMoreModel = new LoadMoreModel();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the subscriptions below only fire
        // between those two calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public String getActivityKey() {
        return String.valueOf(mPetId);
    }


    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (isMe) {
            if (mPetEventListBean == null) {
                loadPetRecordEventList();
            }
        }
        if (mGetPetDetailBean == null) {
            loadPetDetailData();
        }
        if (mGetPetDetailBean != null && !mAdapter.hasItemModel()) {
            if (mAdapter.isPostType()) {
                mPostersPageDataLoader.loadFirstPageData(true);
            } else if (mAdapter.isPhotoType()) {
                mPhotoPageDataLoader.loadFirstPageData(true);
            }
        }
    }

    /**
     * Adds the date decoration and the photo grid decoration, wires the add panel, the title bar
     * and the info view, and creates the event window. Tapping the info view opens the edit screen
     * for the owner. For others it opens the read-only info screen, or shows a toast while the
     * detail is not loaded.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mDateDecoration = new RecordDateDecoration();
        mRecyclerView.addItemDecoration(mDateDecoration);
        mRecyclerView.addItemDecoration(new UserPhotoGridDecoration(mRecyclerView));
        mAddRecordPanel = (PetRecordAddPanel) findViewById(R.id.record_add_panel);
        mAddRecordPanel.setOnAddRecordListener(this);
        initTitleBar();
        mInfoView = findViewById(R.id.info_view);
        mInfoView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (isMe) {
                    EditPetInfoActivity.launch(getActivity(), mPetId);
                } else {
                    if (mGetPetDetailBean != null) {
                        OtherPetInfoActivity.launch(getActivity(), mGetPetDetailBean);
                    } else {
                        ToastUtils.show(getContext(), R.string.pet_text_1207);
                    }
                }
            }
        });
        mEventDialog = new EventWindow(getActivity());
        mEventDialog.setOnRecordEventChoiceListener(new EventWindow.OnRecordEventChoiceListener() {
            @Override
            public void onRecordEventChoice(PetEventBean petEventBean, long date) {
                registController(PetController.getInstance().petRecordAddEvent(getLoginAccount(),
                        mPetId, petEventBean, date, new Listener<PetRecordBean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getApplicationContext(), error.getDetail());
                            }
                        }));
            }
        });
    }


    /**
     * Null until a cached or fresh detail arrives or is restored. Many handlers below do nothing,
     * or show a toast, while it is null.
     */
    private GetPetDetailBean mGetPetDetailBean;
    private Controller mLastGetPetDetailController;
    private Controller mLastController;
    private Controller mLastPhotoController;
    private Controller mLastGetEventController;
    private long mPetId;
    private PetEventGroupListBean mPetEventListBean;
    /**
     * Cached and fresh results are both stored and rebuild the header. A cache miss shows the
     * loading state. On completion, the first records page loads with cache. On error, records
     * still load if any detail was received, for example from cache; otherwise the failure state
     * is shown.
     */
    private Listener<GetPetDetailBean> mGetPetDetailListener = new Listener<GetPetDetailBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetPetDetailBean result) {
            mGetPetDetailBean = result;
            initHeadModels(result);
            refreshPetInfoUI(result);
        }

        @Override
        public void onCacheFail(Controller controller) {
            startLoading();
        }

        @Override
        public void onNext(Controller controller, GetPetDetailBean result) {
            mGetPetDetailBean = result;
            initHeadModels(mGetPetDetailBean);
            refreshPetInfoUI(result);
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            loadFirstPageData(true);
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            if (mGetPetDetailBean != null) {
                loadFirstPageData(true);
            } else {
                loadFail(PetStringUtil.getString(R.string.load_fail));
            }

            // After the failure handling above, this one error code also closes the page.
            if (error.getCode() == 6205) {
                finish();
            }
        }
    };
    /**
     * onStart shows the has-more footer. Cached results are handed over with the flag true.
     * Network results pass whether the loader is on its first page, so the adapter can tell a
     * fresh list from an appended page. Empty or null record lists add nothing.
     */
    private Listener<GetUserRecordListBean> mGetPetRecordListener = new Listener<GetUserRecordListBean>() {

        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            hasMore();
        }

        @Override
        public void onCacheComplete(Controller controller, GetUserRecordListBean result) {
            if (result != null && !(result.records == null || result.records.size() <= 0)) {
                mAdapter.addRecordModel(result, true, PetSpaceActivity.this);
            }
        }

        @Override
        public void onNext(Controller controller, GetUserRecordListBean result) {
            if (result != null && !(result.records == null || result.records.size() <= 0)) {
                mAdapter.addRecordModel(result, mPostersPageDataLoader.isLoadFirstData(), PetSpaceActivity.this);
            }
            // More exists only when this page is non-empty and the adapter holds fewer records
            // than the server's count. Example: with count 50, a first page of 32 gives 32 < 50,
            // so load-more stays on. A next page of 18 gives 50, which is not less than 50, so the
            // end footer shows and load-more turns off.
            if (result != null && !(result.records == null || result.records.isEmpty()) && mAdapter.getRecordBeanListCount() < result.count) {
                hasMore();
                mPostersPageDataLoader.setLoadMoreEnabled(true);
            } else {
                notHasMore();
                mPostersPageDataLoader.setLoadMoreEnabled(false);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            ToastUtils.show(getApplicationContext(), error.getDetail());
        }
    };
    /**
     * Mirrors the records listener for the photo tab. It also tells the registered photo viewer
     * when new photos arrive, so the viewer's page count stays current.
     */
    private Listener<PetPhotoListBean> mGetPetPhotoListener = new Listener<PetPhotoListBean>() {
        @Override
        public void onStart(Controller controller) {
            super.onStart(controller);
            hasMore();
        }

        @Override
        public void onCacheComplete(Controller controller, PetPhotoListBean result) {
            if (result != null && !(result.photos == null || result.photos.size() <= 0)) {
                mAdapter.addPetPhotoModel(result, true, PetSpaceActivity.this);
            }
        }

        @Override
        public void onNext(Controller controller, PetPhotoListBean result) {
            if (result != null && !(result.photos == null || result.photos.size() <= 0)) {
                mAdapter.addPetPhotoModel(result, mPhotoPageDataLoader.isLoadFirstData(), PetSpaceActivity.this);
                // The viewer learns only that the count changed; it reads photos back through
                // getPhotoCount and getPoster.
                if (mObserver != null) {
                    mObserver.notifyPageCountChange();
                }
            }
            if (result != null && !(result.photos == null || result.photos.isEmpty())
                    && mAdapter.getPhotoBeanListCount() < result.count) {
                // 还有更多
                hasMore();
                mPhotoPageDataLoader.setLoadMoreEnabled(true);
                // Fills the grid after a short first page. Example: the first page returns 12
                // photos with count 40. Since 12 < 40, load-more is enabled, and since 12 is below
                // the records loader's page size, the next page is fetched at once.
                if (mPhotoPageDataLoader.isLoadFirstData() && mAdapter.getPhotoBeanListCount() < mPostersPageDataLoader.getPageSize()) {
                    mPhotoPageDataLoader.loadNextPageData();
                }
            } else {
                // 没有更多
                mPhotoPageDataLoader.setLoadMoreEnabled(false);
                // When nothing more is left, a tab with no photos at all shows the no-photo view
                // instead of the end footer.
                if (!mAdapter.hasPhotoItems()) {
                    mAdapter.showNoPhotoData(mRecyclerView);
                } else {
                    notHasMore();
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            ToastUtils.show(getApplicationContext(), error.getDetail());
        }
    };

    /**
     * Cancels any detail request in flight and asks again with cache. It is also called when a
     * notice changes, so the header reflects the new notices.
     */
    public void loadPetDetailData() {
        cancelController(mLastGetPetDetailController);
        registController(mLastGetPetDetailController = PetController.getInstance().getPetDetail(
                getLoginAccount(), true, mPetId, mGetPetDetailListener));
    }

    /**
     * Requested only for the owner. Both cached and fresh results are kept and passed as groups to
     * the event window, which the add panel's event option opens.
     */
    private void loadPetRecordEventList() {
        cancelController(mLastGetEventController);
        registController(mLastGetEventController = PetController.getInstance().petRecordEventList(
                getLoginAccount(), mPetId, new Listener<PetEventGroupListBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, PetEventGroupListBean result) {
                        mPetEventListBean = result;
                        mEventDialog.setPetEventGroups(result.groupList);
                    }

                    @Override
                    public void onNext(Controller controller, PetEventGroupListBean result) {
                        mPetEventListBean = result;
                        mEventDialog.setPetEventGroups(result.groupList);
                    }
                }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mPostersPageDataLoader != null) {
            mPostersPageDataLoader.release();
        }
        cancelController(mLastGetPetDetailController);
        cancelController(mLastGetEventController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }


    /**
     * Back on the left closes the page, and the share icon on the right calls share. The title
     * text is set only when a user bean came with the intent.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setRightView(R.drawable.selector_ic_pet_card);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(R.drawable.icon_share_white);
        if (mUserBean != null) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_detail));
        }

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });
    }

    /**
     * Runs on every detail result. The sticky tab decoration and its touch listener are attached
     * only when addTabModel reports true. The tab starts on records. The owner also gets an
     * add-record model that opens the add panel.
     */
    private void initHeadModels(GetPetDetailBean detailBean) {
        mAdapter.addHeadModelsWith(detailBean, isMe, this);
        boolean added = mAdapter.addTabModel(PetTabModel.Type.POST, this);
        if (added) {
            PetTabStickyDecoration userTabStickyDecoration = new PetTabStickyDecoration(mRecyclerView, mAdapter.getTabModel());
            mRecyclerView.addItemDecoration(userTabStickyDecoration);
            mRecyclerView.addOnItemTouchListener(userTabStickyDecoration);
        }

        if (isMe) {
            mAdapter.addAddRecordModel(new OnClickListener() {
                @Override
                public void onSafeClick(View view) {
                    mAddRecordPanel.show();
                }
            });
        }
    }


    /**
     * Always reloads the records loader, whatever tab is shown. Callers pass false to skip the
     * cache after a change.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        mPostersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private PetSpaceAdapter mAdapter;

    /**
     * Owner only. The add model is created once and reused on later calls, but it is added to the
     * adapter on every call. Tapping it opens the panel only when the panel is not already
     * showing.
     */
    private void initAddPetModel() {
        if (isMe) {
            if (mRecordAddModel == null) {
                mRecordAddModel = new PetRecordAddModel();
                mRecordAddModel.setOnItemClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        if (!mAddRecordPanel.isShowing()) {
                            mAddRecordPanel.show();
                        }
                    }
                });
            }
            mAdapter.addItemModel(mRecordAddModel);
        }
    }

    /**
     * Builds one record model per record and marks where a date or year label belongs by comparing
     * each record's time with the previous one. imageTime starts at 0, so the first record never
     * shows a year and shows a date unless its time falls on the same day as 0. Example: for three
     * records where the first two share a day and the third is in an earlier year, the first shows
     * a date, the second shows nothing, and the third shows a date and a year.
     */
    private List<EpoxyModel<?>> getPosterItemModels(GetUserRecordListBean result, PetRecordModel.OnRecordClickListener clickListener) {
        long imageTime = 0;
        boolean showYear;
        boolean showDate;
        List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
        if (result != null && !(result.records == null || result.records.size() <= 0)) {
            for (PetRecordBean posterBean : result.records) {
                showYear = false;
                showDate = false;
                long time = posterBean.getCreateTime();
                if (!DateUtils.isSameYear(imageTime, time)) {
                    if (imageTime != 0)
                        showYear = true;
                }
                if (!DateUtils.isSameDay(imageTime, time)) {
                    showDate = true;
                }

                imageTime = time;
                PetRecordModel model = new PetRecordModel(posterBean, showDate, showYear);
                model.setOnRecordClickListener(clickListener);
                models.add(model);
            }
        }

        return models;
    }

    /**
     * Stores the detail, takes mPetId from the returned pet, and rebuilds the header models. Null
     * input changes nothing.
     */
    private void refreshPetInfoUI(GetPetDetailBean result) {
        if (result != null) {
            mGetPetDetailBean = result;
            mPetId = mGetPetDetailBean.pet.id;
            mAdapter.addHeadModelsWith(result, isMe, this);
        }
    }


    /**
     * Reloads records without cache, but only when a detail is loaded, the added record belongs to
     * this pet, and the event carries the record.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordAddEvent event) {
        if (mGetPetDetailBean != null) {
            if (mAdapter != null) {
                if (event.petId == mPetId && event.petRecordBean != null) {
                    loadFirstPageData(false);
                }
            }
        }
    }

    /**
     * Copies in the account's own version of this pet, matched by id, and redraws the header.
     * Nothing happens before the detail has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        if (mGetPetDetailBean == null) {
            return;
        }
        List<PetBean> ps = getLoginAccount().getPets();
        for (PetBean p : ps) {
            if (p.id == mGetPetDetailBean.pet.id) {
                mGetPetDetailBean.pet = p;
                refreshPetInfoUI(mGetPetDetailBean);
            }
        }
    }

    /**
     * Reloads records for any record deletion, without checking which pet it was for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetRecordDelEvent event) {
        loadFirstPageData(false);
    }

    /**
     * Reloads records only when the published share belongs to this pet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        if (event.share.pet.id == mPetId) {
            loadFirstPageData(false);
        }
    }

    /**
     * Reloads records for any deletion event, whatever its target.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicDeleteEvent event) {
        loadFirstPageData(false);
    }

    /**
     * Shows a single-item menu. Choosing the item sends a delete for the record, using the loaded
     * pet, the record type and the id. Only errors are handled here, shown as a toast.
     */
    public void showDeleteDialog(final int type, final long petRecordId) {
        new DraviDorDialogBuilder(getActivity())
                .items(new String[]{PetStringUtil.getString(R.string.pet_text_48)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        registController(PetController.getInstance().petEventRecordDel(getLoginAccount(), mGetPetDetailBean.pet, type, petRecordId, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                ToastUtils.show(getApplicationContext(), error.getDetail());
                            }
                        }));
                    }
                }).show();
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Sends the current food and the chosen one to update this pet's food. The listener is
        // null, so no result or error comes back here.
        if (requestCode == REQUEST_CODE_CHOICE_FOOD && resultCode == Activity.RESULT_OK && data != null) {
            PetFoodBean foodBean = (PetFoodBean) data.getSerializableExtra("result");
            registController(PetController.getInstance().updatePetFood(getLoginAccount(), mGetPetDetailBean.pet.id, mGetPetDetailBean.food, foodBean, null));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mGetPetDetailBean != null) {
            outState.putSerializable("data", mGetPetDetailBean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAddRecord(int type) {
        if (mGetPetDetailBean != null) {
            switch (type) {
                case PetRecordAddPanel.RecordType.RECORD_DYNAMIC:
                    // 照片
                    getPickerModule().launchToShare(mPetId, true);
                    break;
                case PetRecordAddPanel.RecordType.RECORD_EVENT:
                    // 宠物事件
                    mEventDialog.show(getWindow().getDecorView(), mGetPetDetailBean.pet.birthday);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mAddRecordPanel != null && mAddRecordPanel.isShowing()) {
            mAddRecordPanel.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        //设置提醒事宜
        if (mAdapter != null) {
            if (event.petId == mPetId) {
                setPetNoticeChange(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeDeleteEvent event) {
        //事项被删除
        if (mAdapter != null) {
            if (event.petId == mPetId) {
                deletePetNotice();
            }
        }
    }

    /**
     * Clears the notices held in the loaded detail in place. The header models are not rebuilt
     * here.
     */
    public void deletePetNotice() {
        if (mGetPetDetailBean != null) {
            List<PetNoticeBean> noticeBeanList = mGetPetDetailBean.notices;
            if (noticeBeanList != null) noticeBeanList.clear();
        }
    }

    /**
     * Reloads the whole detail when the changed notice belongs to the loaded pet. Nothing happens
     * before the detail has loaded.
     */
    public void setPetNoticeChange(PetNoticeChangeEvent event) {
        if (mGetPetDetailBean != null) {
            if (mGetPetDetailBean.pet.id == event.petId) {
                loadPetDetailData();
            }
        }
    }

    @Override
    public void onPetNoticeClick() {
        if (mGetPetDetailBean == null) {
            ToastUtils.show(getContext(), R.string.pet_text_1207);
        } else {
            PetNoticeListActivity.launch(getActivity(), mPetId);
            UmengStatistics.addStatisticEvent(37019003);
        }
    }

    /**
     * Both are created on the first share and reused. The panel is built once from the builder,
     * and later shares only update the builder's parameters.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    private void share() {
        // Sharing needs the loaded pet for the title, icon and id. The user id comes from mUserId.
        if (mGetPetDetailBean != null && mGetPetDetailBean.pet != null) {
            UmengStatistics.addStatisticEvent(UmengStatistics.MY_PET_CARD_SHARE);
            // The title joins the pet name and a string resource. The pet icon is used as the
            // share image for every target.
            String title = mGetPetDetailBean.pet.name + PetStringUtil.getString(R.string.pet_text_666);
            String imgUrl = mGetPetDetailBean.pet.getIcon();
            String content = PetStringUtil.getString(R.string.third_share_pet_space_content);
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }

            // Each target gets its own pet card URL built from mUserId, the login account's code,
            // the pet id and a constant naming that target.
            mThirdShareBuilder.setWeiboParams(content, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WEIBO), imgUrl);
            mThirdShareBuilder.setQQParams(title, content, imgUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", content, imgUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, imgUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(content, " ", imgUrl, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(content, WebUrlConfig.getPetCardWebUrl(mUserId, getLoginAccount().getCode(), mGetPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imgUrl);
            mThirdShareBuilder.setType(4);
            mThirdShareBuilder.setTargetId(mGetPetDetailBean.pet.id);
            if (mThirdSharePannel == null) {
                mThirdSharePannel = mThirdShareBuilder.build();
            }
            mThirdSharePannel.show();
        }
    }


    /**
     * The helpers below set the adapter's footer state. noData sets the empty text on the loading
     * model directly instead of going through the adapter.
     */
    public void startLoading() {
        mAdapter.setupLoading();
    }

    public void noData() {
        mLoadingModel.setupLoadEmpty(PetStringUtil.getString(R.string.pet_text_1400));

    }

    public void loadFail(String msg) {
        mAdapter.setupLoadFailure(msg);
    }

    public void hasMore() {
        mAdapter.setupLoadHasMore();
    }

    public void notHasMore() {
        mAdapter.setupLoadEnd();
    }


    @Override
    public void onRecordClick(PetRecordBean recordBean) {
        // Both the share detail screen and the walk track screen are opened with the record's id.
        long targetId = recordBean.getId();
        // Image and video records open the share detail, and walk records open the walk track.
        // Other types do nothing on tap.
        switch (recordBean.type) {
            case PetRecordBean.TYPE_IMAGE:
            case PetRecordBean.TYPE_VIDEO:
                ShareDetailActivity.launch(getActivity(), targetId);
                break;
            case PetRecordBean.TYPE_WALK_PET:
                WalkTrackActivity.launchToDetail(getActivity(), targetId, null);
                break;
        }
    }

    @Override
    public void onRecordLongClick(PetRecordBean recordBean) {
        if (isMe) {
            // Only the owner may delete, and only event and text records offer deletion.
            if (recordBean.type == PetRecordBean.TYPE_EVENT
                    || recordBean.type == PetRecordBean.TYPE_TEXT) {
                showDeleteDialog(recordBean.type, recordBean.getId());
            }
        }
    }

    @Override
    public void onUserTabClick(int tabType) {
        if (mAdapter != null) {
            // Type.POST is records and Type.PHOTO is photos. Switching reuses items already
            // loaded and rebuilds the footer from the loader's load-more state. An empty tab starts
            // its first page without cache.
            if (tabType == PetTabModel.Type.POST && !mAdapter.isPostType()) {
                mAdapter.switchToPost();
                if (!mAdapter.hasRecordItems()) {
                    mAdapter.setupLoading();
                    mPostersPageDataLoader.loadFirstPageData(false);
                } else {
                    if (mPostersPageDataLoader.isLoadMoreEnabled()) {
                        mAdapter.setupLoadHasMore();
                    } else {
                        mAdapter.setupLoadEnd();
                    }
                }
                // After a switch, the list jumps to the top because the new tab's content replaces
                // the old one.
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_TAB_POSTER);
            } else if (tabType == PetTabModel.Type.PHOTO && !mAdapter.isPhotoType()) {
                mAdapter.switchToPhoto();
                if (!mAdapter.hasPhotoItems()) {
                    mAdapter.setupLoading();
                    mPhotoPageDataLoader.loadFirstPageData(false);
                } else {
                    if (mPhotoPageDataLoader.isLoadMoreEnabled()) {
                        mAdapter.setupLoadHasMore();
                    } else {
                        mAdapter.setupLoadEnd();
                    }
                }
                mRecyclerView.scrollToPosition(0);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_TAB_PHOTO);
            } else {
                // Tapping the tab that is already shown scrolls smoothly back to the top.
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }


    /**
     * Holds a single photo viewer. A new registration replaces the previous one, and unRegister
     * clears it.
     */
    private UserPhotoObserver mObserver;

    @Override
    public void registerObserver(UserPhotoObserver observer) {
        mObserver = observer;
    }

    @Override
    public void unRegister() {
        mObserver = null;
    }

    @Override
    public int getPhotoCount() {
        // Returns 0 before the adapter exists, so the viewer sees an empty list.
        return mAdapter == null ? 0 : mAdapter.getPhotoItems().size();
    }

    @Override
    public Poster getPoster(int index) {
        PetPhotoModel photoModel = mAdapter.getPhotoItems().get(index);
        return photoModel != null && photoModel.getData() != null && photoModel.getData().record != null
                ? photoModel.getData().record : null;
    }

    @Override
    public int getImageIndex(int index) {
        PetPhotoModel photoModel = mAdapter.getPhotoItems().get(index);
        return (photoModel != null && photoModel.getData() != null && photoModel.getData().record != null
                ? photoModel.getImageIndex() : 0);
    }

    @Override
    public void nextPageData() {
        if (mPhotoPageDataLoader.isLoadMoreEnabled()) {
            mPhotoPageDataLoader.loadNextPageData();
        }
    }

    @Override
    public void onPhotoClick(PetPhotoBean posterBean, int index) {
        UserPhotoActivity.launch(PetSpaceActivity.this, this, index);
    }
}

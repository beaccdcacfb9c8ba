/*
 * Shows the reminder items for one pet in a two-column grid, together with a calendar of notices
 * for a month picked from the title bar. The pet id arrives as an intent extra. After creation the
 * activity fires two independent requests, pet detail and notice calendar, whose replies may come
 * from cache or network in either order. The detail reply builds mPetNoticeBeanList and the
 * calendar reply is saved by keepCalendar, and whichever arrives second hands both to the adapter.
 * A notice change event or a tap on the load-fail row repeats both requests, and tapping an item
 * opens either the notice display screen or a web page for adding it.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PetNoticeChangeEvent;
import callara.client.android.library.http.bean.GetNoticeCalendarListBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PetNoticeWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.CustomBottomView;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PetNoticeListActivity extends PetstarActivity implements PetNoticeAdapter.OnNoticeItemClickListener {
    /**
     * Serves as the intent extra key for the pet id, written by launch and read in onSafeCreate.
     */
    public static final String PET_ID = "petDetailBean";

    private long mPetId;
    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;

    private PetNoticeAdapter mAdapter;
    private List<PetNoticeBean> mPetNoticeBeanList;
    private GetPetDetailBean mPetDetailBean;
    /**
     * Holds the latest calendar reply with the year and month it was requested for, so
     * onPetDetailReturn can show it if the detail reply comes second.
     */
    private GetNoticeCalendarListBean mCalendarBean;
    private int mCalendarYear;
    private int mCalendarMonth;

    /**
     * Filled in onSafeCreate and read by the adapter's getTitle and getContent, indexed by notice
     * type.
     */
    private String mRemindArray[] = null;
    private String mRemindContentArray[] = null;

    /**
     * Index into dateArray and mDateStringArray; 3 is the middle slot, the month holding the
     * launch time.
     */
    private int mSelectMonthPosition = 3;
    /**
     * Holds the seven month choices offered by the picker, built in onSafeCreate, with their
     * display strings at the same index in mDateStringArray.
     */
    private long[] dateArray = new long[7];
    private String[] mDateStringArray = new String[7];

    /**
     * Does nothing when the context is null.
     */
    public static void launch(Context mContext, long petId) {
        if (mContext != null) {
            Intent intent = new Intent(mContext, PetNoticeListActivity.class);
            intent.putExtra(PET_ID, petId);
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);

        mPetId = getIntent().getLongExtra(PET_ID, 0);
        // A missing extra reads as 0, and the screen then finishes before any views are set up.
        if (mPetId == 0) {
            finish();
        } else {
            long currentTime = System.currentTimeMillis();
            // Thirty days in milliseconds; 30*24*3600 is 2,592,000 as an int, and multiplying by
            // 1000L makes the product a long, since 2,592,000,000 exceeds the int range.
            long oneMonth = 30*24*3600*1000L;
            for (int i = 0; i < 7; i++) {
                // Offsets run from -3 to +3 steps of 30 days, so index 3 is now and index 0 is 90
                // days back; the steps are 30 days rather than calendar months.
                long time = currentTime + (i - 3)*oneMonth;
                dateArray[i] = time;
                mDateStringArray[i] = TimeUtils.timeFormat("yyyy年MM月", time);
            }

            initTitleBar();

            mRemindArray = getResources().getStringArray(R.array.remind_list_dog);
            mRemindContentArray = getResources().getStringArray(R.array.remind_intro_list);

            mRecyclerView = (RecyclerView) findViewById(R.id.list_view);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            YCDecoration ycDecoration = new YCDecoration(ScreenUtils.dp2px(getContext(), 12.0F), ScreenUtils.dp2px(getContext(), 12.0F), true, true).afterViewType(R.layout.pet_notice_item);
            mRecyclerView.addItemDecoration(ycDecoration);

            // The load-fail row retries both requests, since the grid needs both replies before
            // the calendar rows appear.
            mAdapter = new PetNoticeAdapter(new LoadingModel(){
                @Override
                protected void onClickLoadFailItem() {
                    loadPetDetailInfo();
                    loadNoticeCalendarData();
                }

                @Override
                public int getSpanSize(int totalSpanCount, int position, int itemCount) {
                    // Returning 2, the full span count of the grid, makes the loading row fill a
                    // whole line; the load-more row below does the same.
                    return 2;
                }

            }, new LoadMoreModel(){
                @Override
                public int getSpanSize(int totalSpanCount, int position, int itemCount) {
                    return 2;
                }
            }) {
                @Override
                String getTitle(int type) {
                    // The notice type is used directly as the array index, so each type must lie
                    // within the bounds of both string arrays.
                    return mRemindArray[type];
                }

                @Override
                String getContent(int type) {
                    return mRemindContentArray[type];
                }
            };
            // Connects the span sizes from the loading models to the grid; without it every row
            // would take one of the two columns.
            gridLayoutManager.setSpanSizeLookup(mAdapter.getSpanSizeLookup());
            mRecyclerView.setAdapter(mAdapter);

            mAdapter.setOnNoticeItemClickListener(this);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(R.drawable.arrow_down_icon);
        // The first label uses the current time, matching the default middle choice.
        refreshTitleRight(System.currentTimeMillis());
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                ChoiceCommentStringWindow window = new ChoiceCommentStringWindow(getActivity(), mDateStringArray);
                window.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String name) {
                        // Keeping the chosen position lets the next picker open with it selected
                        // and lets loadNoticeCalendarData read the matching dateArray entry.
                        mSelectMonthPosition = position;
                        refreshTitleRight(dateArray[position]);
                        loadNoticeCalendarData();
                    }
                });
                window.show(mTitleBar, mSelectMonthPosition);
            }
        });
    }

    private void refreshTitleRight(long time) {
        mTitleBar.setRightView(TimeUtils.timeFormat("yyyy.MM", time), R.drawable.arrow_down_icon);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
    }

    private void loadNoticeCalendarData() {
        // The request covers the first day of the chosen month up to the first day of the
        // following month.
        long selectTime = dateArray[mSelectMonthPosition];
        int year = TimeUtils.getYear(selectTime);
        int month = TimeUtils.getMonth(selectTime);
        int endYear = year;
        int endMonth = month+1;
        // The check treats months as 1 to 12: for month 12 of year Y the end becomes month 1 of
        // year Y+1, while any other month M ends at M+1 of the same year.
        if (month == 12) {
            endYear++;
            endMonth = 1;
        }

        final long startTime = TimeUtils.getMillsFromDate(year, month, 1);
        final long endTime = TimeUtils.getMillsFromDate(endYear, endMonth, 1);

        PetController.getInstance().petNoticeCalendar(getLoginAccount(), mPetId, startTime, endTime, new Listener<GetNoticeCalendarListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetNoticeCalendarListBean listBean) {
                super.onCacheComplete(controller, listBean);
                // The calendar is only added once the notice list from the pet detail exists. If
                // the detail reply has not arrived yet, this result is kept and shown when it does.
                keepCalendar(year, month, listBean);
                if (mPetNoticeBeanList != null && mPetNoticeBeanList.size() > 0) {
                    mAdapter.addCalendar(year, month, mPetNoticeBeanList, listBean);
                    mAdapter.hideLoadingModel();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // A cache miss shows the loading row while the network reply is awaited.
                mAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, GetNoticeCalendarListBean listBean) {
                super.onNext(controller, listBean);
                // Handled the same way as the cache reply, so a network reply replaces the cached
                // one.
                keepCalendar(year, month, listBean);
                if (mPetNoticeBeanList != null && mPetNoticeBeanList.size() > 0) {
                    mAdapter.addCalendar(year, month, mPetNoticeBeanList, listBean);
                    mAdapter.hideLoadingModel();
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                // A failure only replaces the grid when nothing is shown, so cached rows stay
                // visible.
                if (!mAdapter.hasModels()) {
                    mAdapter.setupLoadFailure(getString(R.string.load_failed_try_again));
                }
            }
        });
    }

    /**
     * Overwritten by each reply, so only the latest month's result is kept.
     */
    private void keepCalendar(int year, int month, GetNoticeCalendarListBean listBean) {
        mCalendarYear = year;
        mCalendarMonth = month;
        mCalendarBean = listBean;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Both requests start together and do not wait for each other; the hand-off between their
        // replies handles either order.
        loadPetDetailInfo();
        loadNoticeCalendarData();
        initTipView();

        // Paired with the unregister in onSafeRelease, so notice change events reload data only
        // while this screen is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void onPetDetailReturn(GetPetDetailBean petDetailBean) {
        // Defaults to RACE_ID_DOG, which uses the dog title and the dog notice types, whenever pet
        // or breed is missing. Any other raceId gets the cat set.
        long raceId = PetBreedBean.RACE_ID_DOG;
        if (petDetailBean.pet != null && petDetailBean.pet.breed != null) {
            raceId = petDetailBean.pet.breed.raceId;
        }
        int petNotices[];

        if (raceId == PetBreedBean.RACE_ID_DOG) {
            mTitleBar.setTitleView(getText(R.string.dog_remind_items).toString());
            petNotices = getResources().getIntArray(R.array.dog_notice_type);
        } else {
            mTitleBar.setTitleView(getText(R.string.cat_remind_items).toString());
            petNotices = getResources().getIntArray(R.array.cat_notice_type);
        }
        // The list is rebuilt on every detail reply, in the order of the race's type array, and
        // each entry starts closed.
        mPetNoticeBeanList = new ArrayList<>();
        for (int petNoticeType : petNotices) {
            PetNoticeBean petNoticeBean = new PetNoticeBean();
            petNoticeBean.type = petNoticeType;
            petNoticeBean.isOpen = false;
            mPetNoticeBeanList.add(petNoticeBean);

            // An entry is marked open when the pet's notices hold the same type; the loop stops at
            // the first match, so duplicate types in the reply change nothing.
            for (PetNoticeBean petNotice : petDetailBean.notices) {
                if (petNotice.type == petNoticeBean.type) {
                    petNoticeBean.isOpen = true;
                    break;
                }
            }
        }
        // the calendar may have answered first: its rows are rebuilt from these notices
        if (mCalendarBean != null) {
            mAdapter.addCalendar(mCalendarYear, mCalendarMonth, mPetNoticeBeanList, mCalendarBean);
            mAdapter.hideLoadingModel();
        }
    }

    private void loadPetDetailInfo() {
        PetController.getInstance().getPetDetail(getLoginAccount(), true, mPetId, new Listener<GetPetDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetDetailBean petDetailBean) {
                super.onCacheComplete(controller, petDetailBean);
                // Saved for onClickItem, which reads the pet and its id from it.
                mPetDetailBean = petDetailBean;
                onPetDetailReturn(mPetDetailBean);
            }

            @Override
            public void onNext(Controller controller, GetPetDetailBean petDetailBean) {
                super.onNext(controller, petDetailBean);
                mPetDetailBean = petDetailBean;
                onPetDetailReturn(mPetDetailBean);
            }
        });
    }

    @Override
    public void onClickItem(PetNoticeBean model) {
        // Every tap is counted with its notice type, whether it opens an existing notice or adds
        // one.
        UmengStatistics.addStatisticEvent(UmengStatistics.MY_PET_ADD_NOTICE, model.type);
        if (model.isOpen) {
            // An open notice is shown for this pet together with its next time.
            DisplayNoticeActivity.launch(getActivity(), model.type, mPetDetailBean.pet.id, model.nextTime);
        } else {            //新增页面
            // Immune and bath notices are launched as a pair: the web page receives the tapped
            // notice together with its partner from the adapter data. If the partner is not in the
            // data, nothing is launched.
            if (model.type == PetNoticeBean.NOTICE_TYPE_IMMUNE) {
                for (PetNoticeBean item : mAdapter.getData()) {
                    if (item.type == PetNoticeBean.NOTICE_TYPE_BATH) {
                        PetNoticeWebViewActivity.launch(this, mPetDetailBean.pet, model, item);
                        break;
                    }
                }
            } else {
                if (model.type == PetNoticeBean.NOTICE_TYPE_BATH) {
                    for (PetNoticeBean item : mAdapter.getData()) {
                        if (item.type == PetNoticeBean.NOTICE_TYPE_IMMUNE) {
                            PetNoticeWebViewActivity.launch(getActivity(), mPetDetailBean.pet, model, item);
                            break;
                        }
                    }
                } else {
                    PetNoticeWebViewActivity.launch(this, mPetDetailBean.pet, model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PetNoticeChangeEvent event) {
        loadPetDetailInfo();
        loadNoticeCalendarData();
    }

    /**开启通知入口**/
    private void initTipView() {
        // The key works as a one-time flag; it is cleared only when the dialog is actually shown,
        // so devices that need no prompt are checked again on each visit.
        boolean firstOpen = ClientUtils.isFirstOpenApp(getContext(), "open_application_white_list_notice_tip");
        if (firstOpen) {
            boolean isNeedNotice = DeviceUtils.isNeedNotice(getContext());
            if (isNeedNotice) {
                ClientUtils.setFirstOpenApp(getContext(), "open_application_white_list_notice_tip", false);
                showOpenNoticeDialog();
            }
        }
    }

    /**弹出蒙板**/
    public void showOpenNoticeDialog(){
        // Posted with a delay of 200 through the base activity's two-argument runOnUiThread; a
        // touch outside the sheet does not close it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tip string is parsed as HTML so its markup shows as styled text.
                CharSequence content = Html.fromHtml(getNoticeString());
                CustomBottomView.createBuilder(getContext(),getSupportFragmentManager())
                        .setContent(content).setCancelableOnTouchOutside(false).show();
            }
        }, 200);
    }

    /**根据不同手机,获取相应开启方式,去显示**/
    private String getNoticeString() {
        String noticeStr = "";
        // The device maker checks run in this order and the first match wins; with no match
        // noticeStr keeps its initial value.
        if (DeviceUtils.isXiaomiBrand()) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_xiaomi_brand);
        } else if (DeviceUtils.isHuaweiBrand()) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_huawei_brand);
        } else if (DeviceUtils.isLenovoBrand()) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_lenovo_brand);
        } else if (DeviceUtils.isVivoBrand()) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_vivo_brand);
        } else if (DeviceUtils.isCoolpadBrand()) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_coolpad_brand);
        } else if (DeviceUtils.isSamsungBrand()) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_samsung_brand);
        } else if (DeviceUtils.isSmartisanBrand(getContext())) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_smartisan_brand);
        } else if (DeviceUtils.isMeizuBrand()) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_meizu_brand);
        } else if (DeviceUtils.isOppoBrand()) {
            noticeStr = getResources().getString(R.string.open_application_white_list_notice_tip_oppo_brand);
        }
        return noticeStr;
    }
}

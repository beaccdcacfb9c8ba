/*
 * Builds the personal-center screen as a RecyclerView whose adapter holds one header model
 * (account, wallet and mall shortcuts) and one other model (settings, tasks, certificate and
 * red-dot entries). Each time the fragment becomes visible it requests user center data through
 * UserController and feeds the result into the header model. Event-bus events about task numbers
 * and new-version messages re-read stored counts and red-dot flags and push them into the other
 * model. The fragment writes mUserCenterBean, mTaskMangerCount and the two flag fields, and the
 * inner adapter's update methods read them. The adapter is created in onSafeViewCreated, bus
 * registration happens on post-resume, and onSafeRelease undoes registration and cancels the
 * pending request.
 */
package callara.client.android.petstar.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ProfessionalTaskNumReadedEvent;
import callara.client.android.library.events.message.NewVersionMsgChangeEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinRecordsActivity;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.MyGiftActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.me.adaptermodel.MeHeaderModel;
import callara.client.android.petstar.ui.me.adaptermodel.MeOtherModel;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.me.MyAddressListActivity;
import callara.client.android.petstar.ui.person.me.MyCommunityActivity;
import callara.client.android.petstar.ui.person.me.MyFavoritesActivity;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.services.game.GameActivity;
import callara.client.android.petstar.ui.setting.SettingActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.petstar.ui.taskmanager.TaskManagerActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.UserPetFriendsListActivity;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeMainFragment extends PetstarFragment {
    private RecyclerView mBaseRecyclerView;
    private MeRecyclerAdapter mMeRecyclerAdapter;
    /**
     * Cached copies of the theme-skin and new-version red-dot flags, re-read from
     * RedDotMsgPreferencesStore on every updateOtherModel call before being handed to the other
     * model.
     */
    private boolean mThemeSkinFlagShowed;
    private boolean mSettingFlagShowed;
    /**
     * Sum of the stored invitedNum and reviewNum, or 0 when no body is stored; pushed into the
     * other model by updateOtherModel and exposed through getTaskManagerCount.
     */
    private int mTaskMangerCount = 0;

    /**
     * Latest user center result from either the cache or the network callback; null until the
     * first callback arrives, and never set for a visitor because syncUserCenterInfo skips them.
     */
    private UserCenterBean mUserCenterBean;

    /**
     * The user center request in flight, kept so a newer sync or onSafeRelease can cancel it.
     */
    private Controller mLastController;
    /**
     * Assigned inside the adapter constructor, so it stays null until initView has run; the
     * visibility handler checks for that.
     */
    private MeOtherModel mOtherModel;

    public static MeMainFragment newInstance() {
        return new MeMainFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The skin module's record flag is raised before inflation and lowered in
        // onSafeViewCreated once the inflated tree has been passed to createSkinView.
        if( ((MainActivity)getActivity()).getSkinModule() != null){
            ((MainActivity)getActivity()).getSkinModule().isNeedRecordChangeView = true;
        }
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if( ((MainActivity)getActivity()).getSkinModule() != null){
            ((MainActivity)getActivity()).getSkinModule().createSkinView(view);
            ((MainActivity)getActivity()).getSkinModule().isNeedRecordChangeView = false;
        }
        // The adapter is built only after the skin pass, and the adapter constructor is what sets
        // mOtherModel.
        initView(view);
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        // Handlers are registered on both the message bus and the common bus, and both are
        // unregistered in onSafeRelease.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Both a pushed task number and a read task number lead to the same step: recompute the count
     * from the stored body and rebind the other model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushProfessionalTaskNumEvent event) {
        refreshTaskManagerInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfessionalTaskNumReadedEvent event) {
        refreshTaskManagerInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewVersionMsgChangeEvent event) {
        // A new-version message changes the stored red-dot flags, so the other model is re-read
        // before the main activity refreshes its unread count; the activity check covers delivery
        // while detached.
        refrshRedDotMessage();
        if(getActivity() != null) {
            ((MainActivity) getActivity()).refreshUnReadMessageCount();
        }
    }

    @Override
    protected void onSafeVisibilityChanged(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onSafeVisibilityChanged(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        // On every visible pass the header tip is reset, user data is resynced, and the header is
        // rebound with whatever bean is current.
        if (isVisibleToUser) {
            mMeRecyclerAdapter.initTip();
            syncUserCenterInfo();
            refreshUnReadMessageCount();
            if (mOtherModel != null) {
                // The key is saved before the tip is shown. The guide tip therefore appears on the
                // first visible pass that reads false for the key, and is hidden on every later
                // pass.
                LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "common");
                if (!localPreferencesHelper.getBoolean("isShowMeFragmentGuideTip")) {
                    localPreferencesHelper.saveOrUpdate("isShowMeFragmentGuideTip", true);
                    mOtherModel.showGuideTip();
                } else {
                    mOtherModel.hideGuideTip();
                }
            }
        }
    }

    private void syncUserCenterInfo() {
        // Visitors make no request, so their header keeps whatever bean it was last given, which
        // is null if none was ever loaded.
        if (!getLoginAccount().isVistor()) {
            cancelController(mLastController);
            // The previous request is cancelled before the new one is registered, so callbacks
            // from an older sync cannot overwrite a newer result.
            mLastController = registController(UserController.getInstance().userCenter(getLoginAccount(), new Listener<UserCenterBean>() {

                @Override
                public void onCacheComplete(Controller controller, UserCenterBean result) {
                    mUserCenterBean = result;
                    mMeRecyclerAdapter.updateHeaderModel(result);
                    mMeRecyclerAdapter.updateOtherModel();
                    refreshMallInfo();
                }

                @Override
                public void onNext(Controller controller, UserCenterBean result) {
                    mUserCenterBean = result;
                    mMeRecyclerAdapter.updateHeaderModel(result);
                    mMeRecyclerAdapter.updateOtherModel();
                    refreshMallInfo();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // On failure only a toast is shown; mUserCenterBean and the header keep their
                    // earlier values.
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
    }

    private void refreshTaskManagerInfo() {//任务管理个数
        // The count is read per logged-in account from SystemPreferencesStore rather than from the
        // event itself. For example, invitedNum 3 and reviewNum 2 give a count of 5.
        ReceiveProfessionalTaskNumBody receiveProfessionalTaskNumBody = SystemPreferencesStore.getInstance().getReceiveProfessionalTaskNumBody(getContext(), getLoginAccount());
        if (receiveProfessionalTaskNumBody != null) {
            mTaskMangerCount = receiveProfessionalTaskNumBody.invitedNum + receiveProfessionalTaskNumBody.reviewNum;
            // When an event arrives before initView, the count is stored and shows on the next
            // updateOtherModel call.
            if (mMeRecyclerAdapter != null) {
                mMeRecyclerAdapter.updateOtherModel();
            }
        } else {
            // No stored body resets the count to 0 without rebinding the other model; the new
            // value appears on the next update.
            mTaskMangerCount = 0;
        }
        ((MainActivity) getActivity()).refreshUnReadMessageCount();
    }


    private void refreshMallInfo() {
        // The main activity is asked to refresh only once some user center result has been stored.
        if (mUserCenterBean != null) {
            ((MainActivity) getActivity()).refreshUnReadMessageCount();
        }
    }

    /**
     * Rebinds the header with the current bean, which is null before the first load; the adapter
     * check makes it a no-op before initView.
     */
    public void refreshUnReadMessageCount() {
        if (mMeRecyclerAdapter != null) {
            mMeRecyclerAdapter.updateHeaderModel(mUserCenterBean);
        }
    }

    public void refrshRedDotMessage() {
        if (mMeRecyclerAdapter != null) {
            mMeRecyclerAdapter.updateOtherModel();
        }
    }

    /**
     * Returns the value last computed in refreshTaskManagerInfo, 0 before any stored body has been
     * seen.
     */
    public int getTaskManagerCount() {
        return mTaskMangerCount;
    }

    private void initView(View view) {
        initTitleBar(view);
        mBaseRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // setScrollViewTop casts the layout manager back to LinearLayoutManager, so it must stay
        // one.
        mBaseRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mMeRecyclerAdapter = new MeRecyclerAdapter();
        mBaseRecyclerView.setAdapter(mMeRecyclerAdapter);
    }

    private void initTitleBar(View view) {
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setLeftView(R.drawable.selector_ic_qrcode);
        // Both title bar buttons use OnNotFastClickListener, so rapid repeat taps do not open the
        // screen twice; each tap also records a statistics event.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                QRcodeActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_QRCODE);
            }
        });
        titleBar.setRightView(R.drawable.selector_ic_add_friend);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_ADD_FRINED);
            }
        });
        titleBar.setTitleView(PetStringUtil.getString(R.string.person_center));
    }

    public void setScrollViewTop() {
        // Before the view exists there is nothing to scroll. Otherwise position 0 with offset 0
        // puts the header flush with the top.
        if (mBaseRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mBaseRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public void onSkinChange() {
        LogUtils.e("meFragment : onSkinChange");
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling first stops user center callbacks from updating the adapter after release;
        // the two unregister calls mirror the registrations in onSafePostResume.
        cancelController(mLastController);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    /**
     * Holds one header model and one item model, with LoadingModel and LoadMoreModel passed to the
     * base adapter; the update methods set data on a model and then notify it so only that row
     * rebinds.
     */
    private class MeRecyclerAdapter extends YCEpoxyAdapter {

        /**
         * Each header callback opens one screen and, apart from the no-pet case, records one
         * statistics event; mall entries open PublicWebViewActivity with a URL from WebUrlConfig
         * and a title string.
         */
        private MeHeaderModel mHeaderModel = new MeHeaderModel() {
            @Override
            public void onClickAccount() {
                UserSpaceActivity.launch(getActivity(), getLoginAccount().getUid(), getLoginAccount().makeUserBean());
                UmengStatistics.addStatisticEvent(UmengStatistics.MY_SPACE);
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_SPACE_DETAIL);
            }

            @Override
            public void onClickDiamond() {
                DiamondChargeActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_DIAMOND);
            }

            @Override
            public void onClickGold() {
                CoinTasksActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_COIN);
            }

            @Override
            public void onClickCoupon() {
                // The coupon page gets an empty title string, unlike the other mall pages, which
                // pass a resource title.
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCouponWebUrl(), "");
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_COUPON);
            }

            @Override
            public void onClickGift() {
                MyGiftActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_MY_GIFTS);
            }

            @Override
            public void onClickSign() {
                SignActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_SIGN);
            }

            @Override
            public void onClickPet() {
                Account account = getLoginAccount();
                // A null or empty pet list opens AddPetActivity and records no event; only an
                // account with pets opens the pet list and counts the click.
                if (account.getPets() == null || account.getPets().isEmpty()) {
                    AddPetActivity.launch(getActivity());
                } else {
                    MyPetListActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_MY_PET);
                }
            }

            @Override
            public void onClickFriend() {
                UserPetFriendsListActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_MY_FRIENDS);
            }

            @Override
            public void onClickCommunity() {
                MyCommunityActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.MY_COMMUNITY);
            }

            @Override
            public void onClickMessage() {
                MessageChatsActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_MESSAGE);
            }

            @Override
            public void onClickFavorites() {
                MyFavoritesActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_MY_FAVORATE);
            }

            @Override
            public void onClickMallMore() {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCenterWebUrl(), PetStringUtil.getString(R.string.mall_centre));
                UmengStatistics.addStatisticEvent(UmengStatistics.CLICK_MALL_CENTER);
            }

            @Override
            public void onClickShoppingCart() {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallShopingCartWebUrl(), PetStringUtil.getString(R.string.pet_text_344));
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_SHOPCART);
            }

            @Override
            public void onClickShopOrder() {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallOrderListWebUrl(), PetStringUtil.getString(R.string.me_mall_order_title));
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_SHOP_ORDER);
            }

            @Override
            public void onClickShopAfterSale() {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMallCustomeServiceWebUrl(), PetStringUtil.getString(R.string.custome_service));
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_AFTER_SALES);
            }

            @Override
            public void onClickDeliveryAddress() {
                MyAddressListActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_DELIVERY_ADDRESS);
            }
        };

        public MeRecyclerAdapter() {
            super(new LoadingModel(), new LoadMoreModel());
            // The header is added before the other model, so it is the first row and position 0
            // for setScrollViewTop.
            addHeaderModel(mHeaderModel);
            // Stored in the outer fragment's field so that onSafeVisibilityChanged can show or
            // hide its guide tip directly.
            mOtherModel = new MeOtherModel() {
                @Override
                public void onClickAccountDetail() {
                    CoinRecordsActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_ACCOUNT_DETAILED);
                }

                @Override
                public void onClickFeedbackLayout() {
                    // Feedback opens a message screen with the UserBean returned by
                    // makeDraviDorHelper; no statistics event is recorded here.
                    UserBean userBean = UserBean.makeDraviDorHelper();

                    UserMessageActivity.launch(getActivity(), userBean);
                }

                @Override
                public void onClickThemeSkin() {
                    ThemeListActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_SKIN);
                }

                @Override
                public void onClickTaskManager() {
                    // The screen opens for every professional type, but the event is recorded only
                    // for types 1 and 2, with the type passed as the event value.
                    TaskManagerActivity.launch(getActivity());
                    if (mUserCenterBean != null && mUserCenterBean.user != null) {
                        if (mUserCenterBean.user.professionalType == 1
                                || mUserCenterBean.user.professionalType == 2) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_TOOL_TASK, mUserCenterBean.user.professionalType);
                        }
                    }
                }

                @Override
                public void onClickSetting() {
                    SettingActivity.launch(getActivity());
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_SETTING);
                }

                @Override
                public void onClickGame() {
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_GAMES);
                    GameActivity.launch(getActivity());
                }

                @Override
                public void onClickCommonweal() {
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_COMMONWEAL);
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getCommonwealUrl(), PetStringUtil.getString(R.string.pet_text_1278));
                }

                @Override
                public void onClickCertificate() {
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getProfessionalAuthUrl(), getString(R.string.professional_accreditation));
                    UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_CERTIFICATE);
                }

                @Override
                public void onClickMerchantEntering() {
                    // Proceeds only when interceptVistor returns false. Login type 1 goes straight
                    // to the merchant page; any other login type needs a bound phone first,
                    // otherwise the user is sent to BindMobileActivity.
                    if (!InterceptUtils.interceptVistor()) {
                        UmengStatistics.addStatisticEvent(UmengStatistics.ME_CLICK_MERCHANT_ENTERING);
                        Account account = AccountManager.getInstance().getLoginAccount();
                        if (account.getLoginType() == 1) {
                            PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getShopMerchantsSettledUrl(), "");
                        } else {
                            if (account.isBindPhone()) {
                                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getShopMerchantsSettledUrl(), "");
                            } else {
                                BindMobileActivity.launchFromMerchantsEnter(getActivity());
                            }
                        }


                    }
                }

                @Override
                public boolean refreshLayout() {
                    int type = getLoginAccount().getProfessionalType();
                    return type == 1
                            || type == 2;
                }

            };

            // Added after the header, making it the second row.
            addItemModel(mOtherModel);

        }

        private void initTip() {
            // Delegates to the header model; called on each visible pass before the user center
            // sync starts.
            mHeaderModel.initTip();
        }

        private void updateHeaderModel(UserCenterBean userCenterBean) {
            // The bean is set before notifyModel so the rebound row reads the new data; passing
            // null rebinds with no user center data.
            mHeaderModel.setUserCenterBean(userCenterBean);
            notifyModel(mHeaderModel);
        }

        private void updateOtherModel() {
            // Both flags are read afresh per logged-in account on every call, so a change written
            // to the store shows on the next update without any event carrying the value.
            mThemeSkinFlagShowed = RedDotMsgPreferencesStore.getThemeSkinRedDotIsShowed(getLoginAccount());
            mSettingFlagShowed = RedDotMsgPreferencesStore.getNewVersionRedDotIsShowed(getLoginAccount());
            mOtherModel.setFlagShowed(mThemeSkinFlagShowed, mSettingFlagShowed);
            // The count is copied from the outer field at notify time, so a change takes effect
            // only after the next updateOtherModel call.
            mOtherModel.setCount(mTaskMangerCount);
            notifyModel(mOtherModel);
        }
    }
}

/*
 * Lists the signed-in account's notices in a RecyclerView and sends a tap on each row to a screen
 * chosen by the notice's kind. The list comes from MessagingController.getNotices through
 * mSearchNoticesListener. loadData runs on every resume and again whenever a ReceiveNoticeEvent
 * arrives on the message event bus, which the activity joins after creation and leaves on release.
 * A successful load fills the adapter or shows an empty state, then marks all notices read; a
 * failure shows a retry view that calls loadData again. Pet-notice rows first fetch details
 * through getNoticeInfo before opening the display screen.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.message.adapteritem.NoticeAttentionItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeFriendJoinItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticePetNoticeItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeReviewHelpItem;
import callara.client.android.petstar.ui.message.adapteritem.NoticeSystemItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.AdminSpaceActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpReviewDetailActivity;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeMessagesActivity extends PetstarActivity {

    /**
     * Covers the list and is switched by mSearchNoticesListener to the loaded, empty or
     * load-failed state.
     */
    private LoadingView mLoadingView;
    /**
     * Created with no data in onSafeCreate. Each successful load replaces its whole list, and
     * onSafeDestroy releases it.
     */
    private NoticesListAdapter mNoticesListAdapter;

    public static void launch(Activity activity) {
        // A null activity makes this a no-op instead of a crash.
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeMessagesActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notices);

        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.notices_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, rows change without animation when a reload replaces the list.
        mRecyclerView.setItemAnimator(null);

        // Starts with null data, so rows appear only after the first loadData result, which
        // onSafeResume triggers.
        mNoticesListAdapter = new NoticesListAdapter(null);
        mRecyclerView.setAdapter(mNoticesListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // EventBus refuses to register the same subscriber twice, so this must stay paired with
        // the unregister in onSafeRelease.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Reloads on every resume, so returning from a detail screen refreshes the list and marks
        // notices read again.
        loadData();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Guarded because the adapter is only assigned in onSafeCreate.
        if (mNoticesListAdapter != null) {
            mNoticesListAdapter.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_540));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly and reports the event as handled. Every other
        // key gets the default handling and its result.
        boolean canBack = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                canBack = super.onKeyDown(keyCode, event);
                break;
        }
        return canBack;
    }

    /**
     * Maps each NoticeModel to one of five view types and builds a row with click handling for
     * that type.
     */
    private class NoticesListAdapter extends CommonRcvAdapter<NoticeModel> {

        protected NoticesListAdapter(List<NoticeModel> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, NoticeModel noticeModel) {
            int type = 0;
            // A positive model type t becomes view type t - 1: type 1 gives 0 (attention row), and
            // type 5 gives 4 (pet-notice row). A type of 0 or below falls back to the base
            // adapter's view type.
            if (noticeModel.getType() > 0) {
                type = noticeModel.getType() - 1;
            } else {
                type = super.getItemType(position, noticeModel);
            }
            return type;
        }

        @Override
        public AdapterItem<NoticeModel> onCreateItem(int itemViewType) {
            // Only view types 0 to 4 produce a row; any other value reaches the final return null.
            if (itemViewType == 0) {
                return new NoticeAttentionItem() {
                    @Override
                    public void onClickIcon(NoticeModel model) {
                        UserBean user = model.getUserBean();
                        if (user != null) {
                            // An icon tap on a special user opens the admin space with that user's
                            // icon. Any other user opens the user space with no preloaded bean. A
                            // notice without a user ignores the tap.
                            if(UserController.getInstance().isSpecialUser(user.uid)) {
                                AdminSpaceActivity.launch(getActivity(), user.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), user.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel model, int position) {
                        // Each row click first reports a msg_click event with type 1, the sender
                        // uid (0 when the notice has no user) and the notice id, and only then
                        // navigates. The same sequence repeats for every row type below.
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", model.getUserBean() != null ? model.getUserBean().uid : 0);
                        params.put("msgId", model.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                        UserBean user = model.getUserBean();
                        if (user != null) {
                            // A row tap passes the full UserBean to the user space, whereas an
                            // icon tap passes null.
                            UserSpaceActivity.launch(getActivity(), user.uid, user);
                        }
                    }
                };

            } else if (itemViewType == 1) {
                return new NoticeFriendJoinItem() {
                    @Override
                    public void onClickIcon(NoticeModel model) {
                        UserBean user = model.getUserBean();
                        if (user != null) {
                            // Same icon routing as the attention row: admin space for special
                            // users, user space otherwise.
                            if(UserController.getInstance().isSpecialUser(user.uid)) {
                                AdminSpaceActivity.launch(getActivity(), user.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), user.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel model, int position) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", model.getUserBean() != null ? model.getUserBean().uid : 0);
                        params.put("msgId", model.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                        UserBean user = model.getUserBean();
                        if (user != null) {
                            UserSpaceActivity.launch(getActivity(), user.uid, user);
                        }
                    }
                };

            } else if (itemViewType == 2) {
                return new NoticeReviewHelpItem() {
                    @Override
                    public void onClickIcon(NoticeModel model) {
                        UserBean user = model.getUserBean();
                        if (user != null) {
                            NoticeReviewHelpBean noticeReviewHelpBean = model.getReviewHelpNoticeBean();
                            // The icon opens the professional space only when the review/help bean
                            // flags the sender as expert. Otherwise, or without a bean, the tap
                            // does nothing.
                            if (noticeReviewHelpBean != null && noticeReviewHelpBean.isExpert()) {
                                ProfessionalSpaceActivity.launch(getActivity(), user.uid);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel model, int position) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", model.getUserBean() != null ? model.getUserBean().uid : 0);
                        params.put("msgId", model.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                        NoticeReviewHelpBean noticeReviewHelpBean = model.getReviewHelpNoticeBean();
                        // Opens the review detail for the help and review ids in the bean. A
                        // notice without that bean only logs the click.
                        if (noticeReviewHelpBean != null) {
                            ExpertHelpReviewDetailActivity.launch(getActivity(), noticeReviewHelpBean.helpId, noticeReviewHelpBean.reviewId, true, false);
                        }
                    }
                };

            } else if (itemViewType == 3) {
                return new NoticeSystemItem() {
                    @Override
                    public void onClickIcon(NoticeModel model) {
                        UserBean user = model.getUserBean();
                        if (user != null) {
                            // Same icon routing as the other rows: admin space for special users,
                            // user space otherwise.
                            if (UserController.getInstance().isSpecialUser(user.uid)) {
                                AdminSpaceActivity.launch(getActivity(), user.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), user.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel model, int position) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", model.getUserBean() != null ? model.getUserBean().uid : 0);
                        params.put("msgId", model.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                        NoticeSystemUserBean noticeSystemUserBean = model.getSystemUserNoticeBean();
                        if (noticeSystemUserBean != null) {
                            // openType picks how redirectUrl is opened: 1 opens it in the in-app
                            // web view along with the notice content, 2 runs it as a command
                            // through DraviDorCommandHandlers, and 3 opens it externally. Any
                            // other value, or a missing bean, only logs the click.
                            if (noticeSystemUserBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), noticeSystemUserBean.redirectUrl, noticeSystemUserBean.content);
                            } else if (noticeSystemUserBean.openType == 2) {
                                new DraviDorCommandHandlers(getActivity()).executeCommand(noticeSystemUserBean.redirectUrl);
                            } else if (noticeSystemUserBean.openType == 3) {
                                PublicWebViewActivity.launchExternal(getActivity(), noticeSystemUserBean.redirectUrl);
                            }
                        }
                    }
                };

            } else if(itemViewType == 4) {
                return new NoticePetNoticeItem() {
                    @Override
                    public void onClickIcon(NoticeModel model) {
                        UserBean user = model.getUserBean();
                        if (user != null) {
                            // Same icon routing as the other rows: admin space for special users,
                            // user space otherwise.
                            if (UserController.getInstance().isSpecialUser(user.uid)) {
                                AdminSpaceActivity.launch(getActivity(), user.getIcon());
                            } else {
                                UserSpaceActivity.launch(getActivity(), user.uid, null);
                            }
                        }
                    }

                    @Override
                    public void onClickItem(NoticeModel model, int position) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("type", 1);
                        params.put("sender", model.getUserBean() != null ? model.getUserBean().uid : 0);
                        params.put("msgId", model.getNoticeId());
                        StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("msg_click", params));
                        NoticeMaintainBean maintainNoticeBean = model.getMaintainNoticeBean();
                        if(maintainNoticeBean != null){
                            // A pet-notice row needs a next time from the server, so the click
                            // goes through getNoticeInfo instead of opening a screen directly.
                            getNoticeInfo(maintainNoticeBean.type, maintainNoticeBean.petId);
                        }
                    }
                };
            }
            return null;
        }
    }

    /**
     * Holds the most recent detail request so the next tap can cancel it before starting another.
     */
    private Controller mLastInfoController;
    private void getNoticeInfo(final int type, final long petId){
        // Cancels the previous request, so with fast repeated taps only the latest result can open
        // a screen.
        cancelController(mLastInfoController);
        mLastInfoController = NoticeController.getInstance().getPetNoticeInfo(getLoginAccount(), petId, type, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                // The progress dialog shown here is dismissed in both onNext and onError, so
                // either outcome clears it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                // Opens the display screen only when the response carries a non-zero nextTime. A
                // null result, a null notice or a nextTime of 0 shows a toast instead; for
                // example, nextTime 0 shows the toast.
                if(result != null && result.notice != null && result.notice.nextTime != 0) {
                    DisplayNoticeActivity.launch(getActivity(), type, petId, result.notice.nextTime);
                }else{
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1142));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                getDialogModule().dismissDialog();
                // The error detail is shown as a toast, and the list itself is left unchanged.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
        registController(mLastInfoController);
    }


    /**
     * One shared listener serves every getNotices request, including retries and event-driven
     * reloads.
     */
    private Listener<List<NoticeModel>> mSearchNoticesListener = new Listener<List<NoticeModel>>() {

        @Override
        public void onNext(Controller controller, List<NoticeModel> result) {
            // A null or empty result shows the no-data message without calling setData, so the
            // adapter keeps whatever rows it held before.
            if (result != null && !result.isEmpty()) {
                mLoadingView.setLoading(false);
                mNoticesListAdapter.setData(result);
            } else {
                mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_529));
            }
            // Runs after both the filled and the empty case, so a successful load always marks all
            // notices read. No completion listener is passed.
            MessagingController.getInstance().setNoticeAllReaded(getLoginAccount(), null);
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            mLoadingView.setLoadFailVisible(error.getDetail());
            // The retry handler calls loadData again, which reports back to this same listener.
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadData();
                }
            });
        }
    };

    private void loadData() {
        // Each call starts a new request. Calls that overlap, such as a resume plus an incoming
        // notice event, each deliver to mSearchNoticesListener, and the last one to finish sets
        // the list.
        MessagingController.getInstance().getNotices(getLoginAccount(), mSearchNoticesListener);
    }

    /**
     * Delivered on the main thread, so a newly received notice starts loadData from there and
     * refreshes the list while the activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveNoticeEvent event) {
        loadData();
    }
}

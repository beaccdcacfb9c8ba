/*
 * Shows one party review at the top of a list with its replies below, and a bottom input bar for
 * replying to the review or to a single reply. The review comes first from getPartyReviewInfo.
 * Only once it arrives does the PageDataLoader fetch reply pages, and its delegate listener fills
 * PartyReviewReptyAdapter and turns load-more on or off. Replies are sent through
 * CustomCommentInputBarChangeListener, whose fields pick the reply target. Like changes arrive as
 * bus events that update mPartyReviewBean and redraw the head item, which also redraws the title
 * bar.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微派对第三层小回复页
 */
public class PartyLayerReviewDetailActivity extends PetstarActivity {

    /**
     * Intent extra key under which launch stores whether the party has ended; onSafeCreate reads
     * it back into isPartyEnd.
     */
    private static final String IS_PARTY_END = "isPartyEnd";

    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private PageDataLoader<GetPartyReviewReptyListBean> mPostReviewsPageDataLoader;

    private long mPartyId;
    private long mPartyReviewId;
    private PartyReviewBean mPartyReviewBean;
    private PartyReviewReptyAdapter mPartyReviewReptyAdapter;
    private CommentInputBar mCommentInputBar;
    private int mPartyType;
    /**
     * One handle shared by the review-info request and the reply-page requests. Starting either
     * one cancels whichever of them is still running.
     */
    private Controller mLastController;
    /**
     * Handle of the last like or unlike request, so that a second tap cancels the first before
     * sending.
     */
    private Controller mLastLikeController;
    private PartyLayerReviewHeadItem mPartyLayerReviewHeadItem;
    /**
     * Read from the "isShowKeyboard" extra. When true, onSafePostCreate opens the reply box for
     * the review on its own.
     */
    private boolean mIsShowKeyboard;
    /**
     * When true, replying and liking only show a toast that the party has ended.
     */
    private boolean isPartyEnd;

    /**
     * Starts this screen with the party type, party id, review id and the ended flag as extras. A
     * null activity starts nothing.
     */
    public static void launch(Activity context, int partyType, long partyId, long reviewId, boolean isPartyEnd) {
        if (context != null) {
            context.startActivity(new Intent(context, PartyLayerReviewDetailActivity.class).putExtra("partyType",
                    partyType).putExtra("partyId", partyId).putExtra("partyReviewId", reviewId).putExtra(IS_PARTY_END, isPartyEnd));
        }
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mPartyType = intent.getIntExtra("partyType", -1);
        mPartyId = intent.getLongExtra("partyId", -1);
        mPartyReviewId = intent.getLongExtra("partyReviewId", -1);
        isPartyEnd = intent.getBooleanExtra(IS_PARTY_END, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
        // The id extras default to -1, so an intent that lacks either id closes the screen before
        // any view is built.
        if (mPartyReviewId < 0 || mPartyId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_party_layer_review_detail);
        // mPartyReviewBean is still null here, so this call only sets up the back button and hides
        // the right view; onUpdateViews later calls it again to set the title.
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item animations are off, so rows that setData, addDatas and updateItem change are
        // redrawn in place without animating.
        mRecyclerView.setItemAnimator(null);
        mPartyLayerReviewHeadItem = new PartyLayerReviewHeadItem(getActivity(), mRecyclerView);

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Matches the 500-character check in onInputMessage, which shows a toast if longer text
        // still gets through.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        setListener();

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the review itself, not just the reply pages. The reply
                // list reloads only after the review arrives in onNext.
                getPartyReviewInfo();
            }
        });

        // Pages hold 20 replies. The last argument is 5 on Wi-Fi and 2 on other connections.
        mPostReviewsPageDataLoader = new PageDataLoader<GetPartyReviewReptyListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewReptyListBean> listener, boolean isCache,
                    long timestamp, int pageNum, int pageSize) {
                // Cancelling first keeps only one request in flight, so an older page or an older
                // review response cannot overwrite a newer one.
                cancelController(mLastController);
                mLastController = PartyController.getInstance().getPartyReviewReptyList(getLoginAccount(),
                        isCache, mPartyReviewId, mPartyType, timestamp, pageNum, pageSize, listener);
                registController(mLastController);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewReptyListBean> listener, long timestamp,
                    int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages never read the cache, unlike the first page, which passes isCache
                // through.
                mLastController = PartyController.getInstance().getPartyReviewReptyList(getLoginAccount(),
                        false, mPartyReviewId, mPartyType, timestamp, pageNum, pageSize, listener);
                registController(mLastController);
            }
        };
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Every page result goes to this delegate, which fills the adapter and turns load-more on
        // or off.
        mPostReviewsPageDataLoader.setDelegateLoadListener(getPartyReviewReptyListListListener());

        mPartyReviewReptyAdapter = new PartyReviewReptyAdapter(null);
        mRecyclerView.setAdapter(mPartyReviewReptyAdapter);
    }

    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Fetches the review when none is held. Otherwise it redraws the head and loads the first
        // reply page from cache.
        if (mPartyReviewBean == null) {
            getPartyReviewInfo();
        } else {
            mPartyLayerReviewHeadItem.onUpdateViews();
            mPostReviewsPageDataLoader.loadFirstPageData(true);
        }
        if (mIsShowKeyboard) {
            // Opening the reply box is deferred, with 200 as the second argument, rather than done
            // inside post-create.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickReviewView();
                }
            }, 200);
        }
        // Registers for PartyReviewLikeChangeEvent. The matching unregister is in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Loads the review and shows it in the head item. A cached copy is shown at once. The network
     * copy then decides whether reply pages load or the deleted-review dialog appears. Because it
     * shares mLastController, it cancels any reply-page load in progress.
     */
    private void getPartyReviewInfo() {
        cancelController(mLastController);
        mLastController = PartyController.getInstance().getPartyReviewInfo(getLoginAccount(), mPartyReviewId,
                mPartyType, mPartyId, new Listener<PartyReviewBean>() {

                    @Override
                    public void onCacheComplete(Controller controller, PartyReviewBean result) {
                        mPartyReviewBean = result;
                        mPartyLayerReviewHeadItem.onUpdateViews();
                    }

                    @Override
                    public void onNext(Controller controller, PartyReviewBean result) {
                        mPartyReviewBean = result;
                        mPartyLayerReviewHeadItem.onUpdateViews();
                        // A null network result means the review no longer exists. The dialog
                        // offers to open the party or to close this screen, and no reply page is
                        // loaded.
                        if (result == null) {
                            showDelReviewDialog();
                        } else {
                            mPostReviewsPageDataLoader.loadFirstPageData(true);
                        }
                        mLoadingView.setLoading(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // With nothing shown yet, the loading view becomes a failure view that
                        // retries this same method when tapped. If the review is already on
                        // screen, only a toast appears.
                        if (mPartyReviewBean == null) {
                            mLoadingView.setLoadFailVisible(error.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {

                                @Override
                                public void onClickFailView() {
                                    getPartyReviewInfo();
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // The loading indicator appears only when the cache had nothing and no
                        // review is on screen yet.
                        if (mPartyReviewBean == null) {
                            mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                        }
                    }
                });
        registController(mLastController);
    }

    /**
     * One button jumps to the party's detail screen for its type. The other closes this screen.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307),
                PetStringUtil.getString(R.string.pet_text_254), PetStringUtil.getString(R.string.pet_text_965), new
                        MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                jumpToNext();
                            }
                        }, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                finish();
                            }
                        });
    }

    /**
     * Opens the detail screen that matches mPartyType: 1, 3, 4 and 5 each map to a screen. Any
     * other type, including the -1 default, opens nothing.
     */
    private void jumpToNext() {
        switch (mPartyType) {
            case 1:
                PartyWeeklyDetailActivity.launch(getActivity(), mPartyId);
                break;
            case 3:
                PartyTextDetailAcivity.launch(getActivity(), mPartyId);
                break;
            case 4:
                PartyDetailVoteAcivity.launch(getActivity(), mPartyId);
                break;
            case 5:
                PartyDetailDebateAcivity.launch(getActivity(), mPartyId);
                break;
        }
    }

    /**
     * Builds the delegate that applies each reply page to the adapter. A first page replaces the
     * list and later pages append. It also keeps load-more and the footer in step with the total
     * count the server reports.
     */
    private Listener<GetPartyReviewReptyListBean> getPartyReviewReptyListListListener() {
        return new Listener<GetPartyReviewReptyListBean>() {

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewReptyListBean result) {
                // Cached pages are applied even when empty, so an empty cached first page clears
                // the list.
                if (result != null) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPartyReviewReptyAdapter.setData(result.replyList);
                    } else {
                        mPartyReviewReptyAdapter.addDatas(result.replyList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewReptyListBean result) {
                if (result != null) {
                    // Network pages that are null or empty change nothing, so rows already shown
                    // stay in place.
                    if (result.replyList != null && !result.replyList.isEmpty()) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPartyReviewReptyAdapter.setData(result.replyList);
                        } else {
                            mPartyReviewReptyAdapter.addDatas(result.replyList);
                        }
                    }
                    // More pages are expected while the rows held are fewer than result.count. For
                    // example, 20 rows against a count of 45 turns load-more on.
                    if (result.replyList != null && !result.replyList.isEmpty() && mPartyReviewReptyAdapter
                            .getDataCount() < result.count) {
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // The footer depends on isLoadMoreEnabled in hasFootView, so the
                            // adapter must rebuild its header and footer whenever that flag
                            // changes.
                            mPartyReviewReptyAdapter.updateHeaderAndFooter();
                        }
                        // A first page shorter than the page size that still falls below the total
                        // cannot fill the list enough to trigger paging. For example, 12 rows
                        // against a count of 30 fetches page two at once.
                        if (mPostReviewsPageDataLoader.isLoadFirstData() && mPartyReviewReptyAdapter
                                .getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // Reached with an empty page, or once the rows held reach result.count.
                        // Either ends paging and removes the footer.
                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mPartyReviewReptyAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }
        };
    }

    private void setListener() {
        // The mask covers the list while the input bar is open. A touch on it closes the bar, and
        // returning true keeps that touch from reaching the rows beneath.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar.requestInputFocus();
        // The default target, built from a null item, is a type 1 reply to the review itself, with
        // the default hint.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string
                .pet_text_805));
    }


    @Override
    public void onBackPressed() {
        // The input bar gets the back key first, which may just close the keyboard or panel. The
        // screen closes only when the bar does not consume it.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Special users open the special space screen and others open the normal user space. A null
     * user does nothing.
     */
    private void onClickToSpace(UserBean userBean) {
        if (userBean != null) {
            if (UserController.getInstance().isSpecialUser(userBean.uid)) {
                SpecialSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            } else {
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }
        }
    }

    /**
     * Targets the reply box at the review's author and opens the keyboard. Nothing happens until
     * the review and its user have loaded.
     */
    private void onClickReviewView() {
        if (isPartyEnd) {
            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
        } else {
            if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format((PetStringUtil
                        .getString(R.string.receive_format)), mPartyReviewBean.user.getDisplayName()));
                mCommentInputBar.showInputKeyBoard();
            }
        }
    }

    /**
     * Title rules: a special author gets one fixed title. Otherwise a positive cell value is put
     * before a string, for example 3 gives "3" plus that text. Zero or less uses the fixed title.
     * With no review loaded, the title text is left unchanged.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
            if (UserController.getInstance().isSpecialUser(mPartyReviewBean.user.uid)) {
                titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            } else {
                if (mPartyReviewBean.cell > 0) {
                    titleBar.setTitleView(mPartyReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
                } else {
                    titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
                }
            }
        }
        titleBar.setRightViewIsGone();
        // OnNotFastClickListener handles the back tap, so quick repeated taps go through its
        // onSafeClickNotFast.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops bus events from reaching this screen once it is released. Both released objects
        // are null-checked because onSafeCreate may have finished early.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        if (mPostReviewsPageDataLoader != null) {
            mPostReviewsPageDataLoader.release();
        }
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in destroy, which comes after release, instead of in
        // onSafeRelease.
        releaseCommonAdapter(mPartyReviewReptyAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        if (mPartyReviewBean != null && mPartyReviewId == event.reviewId) {
            mPartyReviewBean.setLike(event.isLike);
            mPartyReviewBean.likeCount = event.isLike ? mPartyReviewBean.likeCount + 1 : mPartyReviewBean.likeCount - 1;
            // Clamps the count at zero. For example, an unlike event at 0 gives -1, which becomes
            // 0.
            mPartyReviewBean.likeCount = mPartyReviewBean.likeCount < 0 ? 0 : mPartyReviewBean.likeCount;
            mPartyLayerReviewHeadItem.onUpdateViews();
        }
    }

    /**
     * Reply list adapter. The shared head item always sits above the replies, and a loading footer
     * is added only while another page is being fetched.
     */
    public class PartyReviewReptyAdapter extends CommonRcvAdapter<PartyReviewReplyBean> {

        protected PartyReviewReptyAdapter(List<PartyReviewReplyBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mPartyLayerReviewHeadItem;
        }

        @Override
        public AdapterItem<PartyReviewReplyBean> onCreateItem(int viewType) {
            return new PartyLayerReviewReplyItem() {
                @Override
                public void onClickUser(PartyReviewReplyBean itemData, UserBean user) {
                    onClickToSpace(user);
                }

                @Override
                public void onClickItem(final PartyReviewReplyBean itemData, int position) {
                    if (isPartyEnd) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    } else {
                        // Tapping your own reply does nothing. Tapping someone else's makes the
                        // input a type 2 reply aimed at that reply and its author.
                        if (getLoginAccount().getUid() != itemData.user.uid) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(itemData), String.format
                                    (PetStringUtil.getString(R.string.receive_format), itemData.user
                                            .getDisplayName()));
                            mCommentInputBar.showInputKeyBoard();
                        }
                    }
                }

                @Override
                public void onLongClickItem(final PartyReviewReplyBean itemData, int position) {
                    DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
                    builder.items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new
                            MaterialDialog.ListCallback() {

                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence
                                        text) {
                                    // The long-press menu has one entry. Choosing it, at position
                                    // 0, copies the reply text to the clipboard.
                                    switch (position) {
                                        case 0:
                                            Helper.setPrimaryClip(BaseApplication.app, itemData.content);
                                            break;
                                    }
                                }
                            }).show();
                }

                @Override
                public boolean isLastItem() {
                    // True only for the row at the last data index. For example, with 5 replies
                    // only index 4 is last.
                    return (position == PartyReviewReptyAdapter.this.getDataCount() - 1);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // All three conditions must hold: paging is on, at least one reply is held, and the
            // loader is loading now.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 &&
                    mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }

    /**
     * Holds the current reply target and reacts to the input bar opening, closing and sending.
     * Type 1 replies to the review. Type 2, set from an item with a positive id, replies to that
     * reply and @-mentions its author.
     */
    private class CustomCommentInputBarChangeListener implements
            CommentInputBar.CommentInputBarChangeListener {
        int type = 1;
        long atUid;
        long replyId;
        UserBean atUser;

        public CustomCommentInputBarChangeListener(PartyReviewReplyBean itemData) {
            if (itemData != null && itemData.id > 0) {
                type = 2;
                replyId = itemData.id;
                atUser = itemData.user;
                // A reply with no user sends atUid 0.
                atUid = atUser != null ? atUser.uid : 0;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // The mask fades in from 0.15 to full opacity and is made visible as the fade
                // starts.
                ObjectAnimator showAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1f);
                showAnimator.addListener(new
                        Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                showAnimator.start();
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                // Closing the bar always resets the target to the review, so a later open does not
                // keep aiming at an earlier reply.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string
                        .pet_text_805));
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1f, 0f);
                hideAnimator.addListener(new Animator
                        .AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    // Hiding waits for the fade to end, so the mask stays visible while it fades
                    // out.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                hideAnimator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        @Override
        public String getSaveKey() {
            // Key for the saved draft, unique per party, review, target type, @-user and reply.
            // For example, party 10, type 5, review 77, replying to reply 9 by user 300 gives
            // "10_5_77_2_300_9".
            return mPartyId + "_" + mPartyType + "_" + mPartyReviewId + "_" + type + "_" + atUid + "_" + replyId;
        }

        @Override
        public void onInputMessage(final CharSequence input) {
            // Input that is empty or only whitespace is ignored, and the target is not reset.
            if (!TextUtils.isEmpty(input.toString().trim())) {
                if (input.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    // Without the loaded review the reply is not sent, but the target is still
                    // reset below.
                    if (mPartyReviewBean != null && mPartyReviewBean.user != null) {
                        if (mPartyType == 4) {
                            // Records a statistics event with value 2 for party types 4 and 5.
                            // Other types record nothing.
                            UmengStatistics.addStatisticEvent(UmengStatistics.DETATE_PARTY_CLICK_REVIEW, 2L);
                        } else if (mPartyType == 5) {
                            UmengStatistics.addStatisticEvent(UmengStatistics.VOTE_PARTY_CLICK_REVIEW, 2L);
                        }
                        registController(PartyController.getInstance().reply(getLoginAccount(), mPartyId,
                                mPartyType, mPartyReviewId, type, atUid, replyId, input.toString(),
                                new Listener<IdBean>() {

                                    @Override
                                    public void onNext(Controller controller, IdBean result) {
                                        // The new reply is added to the end of the list only when
                                        // load-more is off, meaning every page is already held.
                                        // Otherwise a local row would sit ahead of replies not yet
                                        // fetched.
                                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                            PartyReviewReplyBean partyReviewReplyBean = new PartyReviewReplyBean();
                                            partyReviewReplyBean.id = result.id;
                                            partyReviewReplyBean.user = getLoginAccount().makeUserBean();
                                            // A type 1 reply to the review @-mentions the review's
                                            // author.
                                            partyReviewReplyBean.atUser = type == 2 ? atUser : mPartyReviewBean.user;
                                            partyReviewReplyBean.content = input.toString();
                                            partyReviewReplyBean.replyTime = System.currentTimeMillis();
                                            mPartyReviewBean.replyCount++;
                                            mPartyReviewReptyAdapter.addData(partyReviewReplyBean);
                                            // Redraws the row that was last before the add, so its
                                            // isLastItem state updates. Math.max keeps the index
                                            // at 0 when this is the first reply.
                                            mPartyReviewReptyAdapter.updateItem(Math.max(0, mPartyReviewReptyAdapter
                                                    .getDataCount() - 2));
                                            mPartyReviewBean.replyList = mPartyReviewReptyAdapter.getData();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The head takes position 0, so the data count
                                                    // equals the position of the new last row. For
                                                    // example, 4 replies put the newest at row 4.
                                                    mRecyclerView.scrollToPosition(mPartyReviewReptyAdapter
                                                            .getDataCount());
                                                }
                                            }, 500);
                                        }
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));
                    }
                    // Resets the target right after the send is started, before the request
                    // returns.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString
                            (R.string.pet_text_805));
                }
            }
        }
    }

    /**
     * Head row that shows the review's author, time, HTML content, like count and debate side. Its
     * taps open the author's space, start a reply to the review, copy the text, or send a like or
     * unlike request.
     */
    private class PartyLayerReviewHeadItem extends AdapterHeadItem {

        private UserAvatarView iconView;
        private TextView nameView;
        private TextView specialNameView;
        private TextView timeView;
        private TextView contentView;
        private TextView reviewView;
        private LinearLayout nameLayoutView;
        private ImageView debateIcon;
        public TextView like;

        public PartyLayerReviewHeadItem(Activity context, RecyclerView rcv) {
            super(context, rcv);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.party_layer_review_detail_head;
        }

        @Override
        public void onBindViews(View root) {
            iconView = (UserAvatarView) root.findViewById(R.id.icon);
            nameView = (TextView) root.findViewById(R.id.name);
            // Caps the name width at the screen width minus 180dp, leaving room for the other
            // views in the name row.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180));
            specialNameView = (TextView) root.findViewById(R.id.special_name);
            timeView = (TextView) root.findViewById(R.id.time);
            contentView = (TextView) root.findViewById(R.id.content);
            reviewView = (TextView) root.findViewById(R.id.review);
            nameLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);
            debateIcon = (ImageView) root.findViewById(R.id.debate_icon);
            like = (TextView) root.findViewById(R.id.like);
        }

        @Override
        public void onSetViews() {
            iconView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mPartyReviewBean != null) {
                        onClickToSpace(mPartyReviewBean.user);
                    }
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DraviDorDialogBuilder builder = new DraviDorDialogBuilder(getActivity());
                    builder.items(PetStringUtil.getString(R.string.pet_text_475)).itemsCallback(new
                            MaterialDialog.ListCallback() {

                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence
                                        text) {
                                    // Every menu entry copies the review content. The menu built
                                    // above has only the copy entry.
                                    Helper.setPrimaryClip(getContext(), mPartyReviewBean.content);
                                }
                            }).show();
                    return true;
                }
            });
            reviewView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickReviewView();
                }
            });

            like.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Checked first through InterceptUtils.interceptAvatar. When it returns true,
                    // the tap does nothing.
                    if (!InterceptUtils.interceptAvatar()) {
                        if (isPartyEnd) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        } else if (mPartyReviewBean != null) {
                            cancelController(mLastLikeController);
                            // Sends unlike when the review is already liked, otherwise like. The 3
                            // passed to both is fixed in this code.
                            if (mPartyReviewBean.isLike()) {
                                registController(mLastLikeController = PartyController.getInstance().unlikeReview
                                        (getLoginAccount(), mPartyId, 3, mPartyReviewId, new
                                                Listener<Boolean>() {

                                                    @Override
                                                    public void onError(Controller controller, ClientException error) {
                                                        ToastUtils.show(getContext(), error.getDetail());
                                                    }
                                                }));
                            } else {
                                registController(mLastLikeController = PartyController.getInstance().likeReview
                                        (getLoginAccount(), mPartyId, 3, mPartyReviewId, new
                                                Listener<Boolean>() {

                                                    @Override
                                                    public void onError(Controller controller, ClientException error) {
                                                        ToastUtils.show(getContext(), error.getDetail());
                                                    }
                                                }));
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onUpdateViews() {
            if (mPartyReviewBean != null) {
                if (mPartyReviewBean.user != null) {
                    // Special authors show only the special name view, and others show the normal
                    // name row.
                    if (UserController.getInstance().isSpecialUser(mPartyReviewBean.user.uid)) {
                        specialNameView.setVisibility(View.VISIBLE);
                        nameLayoutView.setVisibility(View.GONE);
                    } else {
                        specialNameView.setVisibility(View.GONE);
                        nameLayoutView.setVisibility(View.VISIBLE);
                    }
                    iconView.showUser(mPartyReviewBean.user);
                    nameView.setText(mPartyReviewBean.user.getDisplayName());
                    specialNameView.setText(mPartyReviewBean.user.getDisplayName());
                }
                timeView.setText(PetTimeUtils.timeFormat(mPartyReviewBean.reviewTime));
                contentView.setText(Helper.fromHtml(mPartyReviewBean.content));
                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mPartyReviewBean
                        .likeCount));
                like.setSelected(mPartyReviewBean.isLike());

                // The debate icon is shown only for type 5 reviews: supported 1 uses the blue icon
                // and 2 the red one. Any other value, or any other party type, clears it.
                if (mPartyType == 5) {
                    if (mPartyReviewBean.supported == 1) {
                        debateIcon.setImageResource(R.drawable.party_debate_icon_blue_small);
                    } else if (mPartyReviewBean.supported == 2) {
                        debateIcon.setImageResource(R.drawable.party_debate_icon_red_small);
                    } else {
                        debateIcon.setImageBitmap(null);
                    }
                } else {
                    debateIcon.setImageBitmap(null);
                }
            }
            // Runs even when no review is loaded, so each head refresh also updates the title.
            initTitleBar();
        }
    }
}

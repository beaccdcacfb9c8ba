/*
 * Shows the logged-in user's comment notifications in a paged, pull-to-refresh list and lets the
 * user filter them by type. The activity keeps a current type (mCurrentType), and every page
 * request sends it to UserController.getUserComments through a PageDataLoader. The shared listener
 * puts each result into a RecyclerView adapter and turns load-more on or off by comparing the
 * adapter size with the server's total count. The title drop-down changes the type, clears the
 * list and reloads page one, while the adapter picks an image or text row for each comment and
 * opens the matching detail screen on click.
 */
package callara.client.android.petstar.ui.message;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserAdoptCommentBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserExpertHelpCommentBean;
import callara.client.android.library.bean.UserMateCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserPartyCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostReviewDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.message.adapteritem.MessageReviewImageItem;
import callara.client.android.petstar.ui.message.adapteritem.MessageReviewTextItem;
import callara.client.android.petstar.ui.party.PartyDetailDebateAcivity;
import callara.client.android.petstar.ui.party.PartyDetailVoteAcivity;
import callara.client.android.petstar.ui.party.PartyTextDetailAcivity;
import callara.client.android.petstar.ui.party.PartyWeeklyDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

// 用户通知消息列表
public class CommentMessagesActivity extends PetstarActivity {
    /**
     * View-type ids returned by ReviewsListAdapter.getItemType and checked in onCreateItem; only
     * these two values get a row item.
     */
    public static final int UI_TYPE_IMAGE = 0;
    public static final int UI_TYPE_TEXT = 1;
    /**
     * Intent extra key for the initial comment type; when the extra is absent, onSafeCreate falls
     * back to 0.
     */
    private static final String CURRENT_TYPE = "currentType";

    /**
     * Comment type sent with every request. The menu sets it to 0, 1 or 4, and a launch may also
     * pass 5, which gives a fixed title and no drop-down menu.
     */
    private int mCurrentType = 0;

    /**
     * Opens the list with the default type 0; a null activity is silently ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CommentMessagesActivity.class);
            activity.startActivity(intent);
        }

    }

    /**
     * Opens the list with the given type, stored under CURRENT_TYPE; a null activity does nothing.
     */
    public static void launch(Activity activity, int currentType) {
        if (activity != null) {
            Intent intent = new Intent(activity, CommentMessagesActivity.class);
            intent.putExtra(CURRENT_TYPE, currentType);
            activity.startActivity(intent);
        }
    }

    /**
     * The most recent comments request. Every new request cancels this one first, so only the
     * newest request is tracked, and onSafeRelease cancels it on teardown.
     */
    private Controller mLastController;

    private RecyclerView mRecyclerView;
    /**
     * Paging helper that drives the comments requests and owns the loading, empty and fail UI
     * states.
     */
    private PageDataLoader<GetUserCommentsBean> mCommentsPageDataLoader;
    private ReviewsListAdapter mReviewAdapter;
    private TitleBar mTitleBar;
    private ImageView mTitleRightImageView;
    /**
     * Builds the views and the loader but starts no request; the first load happens in
     * onSafeCheckData when the adapter is still empty.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_user_share_reviews);

        // Read before initTitleBar, because the title and the presence of the drop-down depend on
        // the type.
        mCurrentType = getIntent().getIntExtra(CURRENT_TYPE, 0);

        initTitleBar();
        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull refresh reloads page one with false, whereas onSafeCheckData and type switches
        // pass true.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCommentsPageDataLoader.loadFirstPageData(false);
            }
        });

        // The loader gets the list, false, 20, and a fourth argument that is 5 on Wi-Fi and 2
        // otherwise. Both callbacks read mCurrentType at call time, so changing the type before
        // calling loadFirstPageData is enough to switch the feed.
        mCommentsPageDataLoader = new PageDataLoader<GetUserCommentsBean>(mRecyclerView, false,
                20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserCommentsBean> listener, boolean needCache, long pageNextNo,
                                               int pageNum, int pageSize) {
                // Cancel then register, so a refresh or type switch replaces any request still
                // running.
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserComments(getLoginAccount(),
                        needCache, mCurrentType, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserCommentsBean> listener, long pageNextNo, int pageNum,
                                              int pageSize) {
                // Next pages always pass false for the cache flag; only the first page may use
                // cached data.
                cancelController(mLastController);
                registController(mLastController = UserController.getInstance().getUserComments(getLoginAccount(),
                        false, mCurrentType, pageNextNo, pageSize, listener));
            }
        };
        // The loader takes over the refresh and loading views and forwards results to the delegate
        // listener, which fills the adapter.
        mCommentsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mCommentsPageDataLoader.setDepositLoadingView(loadingView);
        mCommentsPageDataLoader.setDelegateLoadListener(getGetUserCommentsListener());

        // Starts with null data; rows arrive only through the listener's setData and addDatas
        // calls.
        mReviewAdapter = new ReviewsListAdapter(null);
        mRecyclerView.setAdapter(mReviewAdapter);

    }

    /**
     * Loads page one, cache allowed, only when nothing is shown and no load is running, so
     * re-entering this hook does not start duplicate requests.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mReviewAdapter.isDataEmpty()) {
            if (!mCommentsPageDataLoader.isLoadingData()) {
                mCommentsPageDataLoader.loadFirstPageData(true);
            }
        }
    }

    /**
     * Cancels the outstanding request and releases the loader; the null check covers release
     * before onSafeCreate finished.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        if (mCommentsPageDataLoader != null) {
            mCommentsPageDataLoader.release();
        }
    }

    /**
     * The adapter is released separately, in destroy rather than release.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mReviewAdapter);
    }

    /**
     * One listener shared by the first-page and next-page loads. isLoadFirstData tells it whether
     * to replace (setData) or append (addDatas) the rows.
     */
    private Listener<GetUserCommentsBean> getGetUserCommentsListener() {
        return new Listener<GetUserCommentsBean>() {

            // Cached rows replace the list on a first-page load and are appended otherwise. An
            // empty or null reviewList leaves the adapter untouched.
            @Override
            public void onCacheComplete(Controller controller, GetUserCommentsBean result) {
                if (null != result.reviewList && !result.reviewList.isEmpty()) {
                    if (mCommentsPageDataLoader.isLoadFirstData()) {
                        mReviewAdapter.setData(result.reviewList);
                    } else {
                        mReviewAdapter.addDatas(result.reviewList);
                    }
                }
            }

            // Network results replace or append rows the same way as cached ones, then decide
            // whether more pages exist.
            @Override
            public void onNext(Controller controller, GetUserCommentsBean result) {
                if (null != result) {
                    if (null != result.reviewList && !result.reviewList.isEmpty()) {
                        if (mCommentsPageDataLoader.isLoadFirstData()) {
                            mReviewAdapter.setData(result.reviewList);
                        } else {
                            mReviewAdapter.addDatas(result.reviewList);
                        }
                    }

                    // More pages exist only while this batch was non-empty and the adapter holds
                    // fewer rows than result.count. Example: count 45, first page returns 8 rows,
                    // so 8 < 45 turns load-more on.
                    if (null != result.reviewList && !result.reviewList.isEmpty()
                            && mReviewAdapter.getDataCount() < result.count) {
                        // updateHeaderAndFooter runs only when the flag actually flips, because
                        // hasFootView depends on it.
                        if (!mCommentsPageDataLoader.isLoadMoreEnabled()) {

                            mCommentsPageDataLoader.setLoadMoreEnabled(true);
                            mReviewAdapter.updateHeaderAndFooter();
                        }

                        // A short first page triggers an immediate next-page load. In the example
                        // above, 8 rows is less than a page size of 20, so page two is fetched
                        // without the user scrolling.
                        if (mCommentsPageDataLoader.isLoadFirstData()
                                && mReviewAdapter.getDataCount() < mCommentsPageDataLoader.getPageSize()) {
                            mCommentsPageDataLoader.loadNextPageData();
                        }

                    } else {

                        // An empty batch, or one that reaches count, turns load-more off, which
                        // removes the footer.
                        if (mCommentsPageDataLoader.isLoadMoreEnabled()) {
                            mCommentsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            // After a load ends with no rows, the no-data state is shown, unless the activity is
            // already gone.
            @Override
            public void onComplete(Controller controller) {
                if (null != getActivity() && mReviewAdapter.isDataEmpty()) {
                    mCommentsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_1136));
                }
            }

            // With no rows, the failure replaces the list as the fail state; if rows are already
            // shown, they stay and the error only appears as a toast.
            @Override
            public void onError(Controller controller, ClientException error) {
                if (mReviewAdapter.isDataEmpty()) {
                    mCommentsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }


    /**
     * Type 5 gets a plain notification title. Every other type shows the current filter name with
     * a down arrow, and tapping the title opens the filter menu.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        if (mCurrentType == 5){
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.message_notify));
        }else{
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
            mTitleBar.setTitleRightImageView(R.drawable.arrow_down_icon);
            mTitleRightImageView = mTitleBar.getTitleRightImageView();
            mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    showPopWindow();
                }
            });
        }

        // The back arrow finishes the activity directly, without going through onBackPressed.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Kept so repeated title taps can toggle the menu and so back can dismiss it.
     */
    private DroppyMenuPopup mDroppyMenuPopup;

    /**
     * Toggles the filter menu: a showing menu is dismissed; otherwise a new one is built each
     * time, with the current type's entry in the highlight colour.
     */
    private void showPopWindow() {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {

            String popTextColorChose = "#6da1d7";
            String popTextColor = "#666666";

            // Turns the arrow to point up while the menu is open; the dismiss listener turns it
            // back from 180 to 0.
            ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 0, 180).setDuration(150).start();

            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), mTitleRightImageView);
            // The anchor's own click does nothing here; opening and closing go through the title
            // click listener.
            droppyBuilder.triggerOnAnchorClick(false);

            // Three entries, for types 0, 1 and 4, separated by lines inset 10dp on both sides.
            // Their order matches the ids 0, 1 and 2 handled in the click callback.
            droppyBuilder.addMenuItem(
                    new DroppyMenuItem(PetStringUtil.getString(R.string.all), mCurrentType == 0 ? popTextColorChose : popTextColor, 16))
                    .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0).

                    addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.dynamics), mCurrentType == 1 ? popTextColorChose : popTextColor, 16))
                    .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0).

            addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.my_poster_moment_post), mCurrentType == 4 ? popTextColorChose : popTextColor, 16))
            ;

            // Choosing the type already shown does nothing. Otherwise the list scrolls to the top,
            // the type and title change, old rows are cleared and page one is requested with the
            // cache allowed.
            droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int id) {
                    if (id == 0) {
                        if (mCurrentType != 0) {
                            mRecyclerView.scrollToPosition(0);

                            // The type must be set before loadFirstPageData, because the loader
                            // callbacks read mCurrentType when they build the request.
                            mCurrentType = 0;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
                            // Clearing first means the next result goes through setData onto an
                            // empty list, and onError shows the fail state instead of a toast.
                            mReviewAdapter.clearDatas();
                            mCommentsPageDataLoader.loadFirstPageData(true);
                            // The statistic value is the menu position plus one (1, 2, 3), not the
                            // comment type (0, 1, 4).
                            UmengStatistics.addStatisticEvent(UmengStatistics.COMMENTMESSAGE_TYPE, 1);
                        }
                    } else if (id == 1) {
                        if (mCurrentType != 1) {
                            mRecyclerView.scrollToPosition(0);

                            mCurrentType = 1;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.dynamics));
                            mReviewAdapter.clearDatas();
                            mCommentsPageDataLoader.loadFirstPageData(true);
                            UmengStatistics.addStatisticEvent(UmengStatistics.COMMENTMESSAGE_TYPE, 2);
                        }
                    } else if (id == 2) {
                        if (mCurrentType != 4) {
                            mRecyclerView.scrollToPosition(0);

                            mCurrentType = 4;
                            mTitleBar.setTitleView(PetStringUtil.getString(R.string.my_poster_moment_post));
                            mReviewAdapter.clearDatas();
                            mCommentsPageDataLoader.loadFirstPageData(true);
                            UmengStatistics.addStatisticEvent(UmengStatistics.COMMENTMESSAGE_TYPE, 3);
                        }
                    }
                }
            });

            mDroppyMenuPopup = droppyBuilder.build();
            mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
                @Override
                public void onDismiss() {
                    ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 180, 0).setDuration(150).start();
                }
            });

            // The 123dp popup is shifted left by half the difference between its width and the
            // arrow's, so it sits centred under the arrow. Example: a 369px popup over a 48px
            // arrow gives -(321)/2 = -160px.
            int mPopupWidth = ScreenUtils.dp2px(getContext(), 123);
            View popupView = mDroppyMenuPopup.getMenuView();
            popupView.setLayoutParams(new ViewGroup.LayoutParams(mPopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            popupView.setBackgroundResource(R.drawable.middle_popup_bg);
            mDroppyMenuPopup.show(0, ScreenUtils.dp2px(getContext(), 15), 0, 0, -(mPopupWidth - mTitleRightImageView.getMeasuredWidth()) / 2, 0);
        }
    }

    /**
     * Back closes an open filter menu first and leaves the screen only when no menu is showing.
     */
    @Override
    public void onBackPressed() {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Picks an image or text row for each comment by its type and routes clicks to the detail
     * screen for that comment's source.
     */
    private class ReviewsListAdapter extends CommonRcvAdapter<UserCommentBean> {

        private ReviewsListAdapter(List<UserCommentBean> data) {
            super(data);
        }

        /**
         * Types 2 and 3 always use image rows; 5, 6 and 7 use text rows. Types 1 and 4 depend on
         * their nested bean, and any other case falls back to the parent's item type.
         */
        @Override
        public int getItemType(int position, UserCommentBean userCommentBean) {
            int uiType = UI_TYPE_TEXT;
            if (userCommentBean.type == 2
                    || userCommentBean.type == 3) {
                uiType = UI_TYPE_IMAGE;
            } else if (userCommentBean.type == 5
                    || userCommentBean.type == 6
                    || userCommentBean.type == 7) {
                uiType = UI_TYPE_TEXT;
            } else if (userCommentBean.type == 1) {
                // For a type-1 comment, share types 1 and 3 give an image row and 4 a text row; a
                // missing bean or any other share type falls through to the parent's choice.
                UserShareReviewBean userShareReviewBean = userCommentBean.getUserShareReviewBean();
                if (userShareReviewBean != null) {
                    if (userShareReviewBean.shareType == 1
                            || userShareReviewBean.shareType == 3) {
                        return UI_TYPE_IMAGE;
                    } else if (userShareReviewBean.shareType == 4) {
                        return UI_TYPE_TEXT;
                    }
                }
                uiType = super.getItemType(position, userCommentBean);
            } else if (userCommentBean.type == 4) {
                // Type-4 comments follow the same rule using the moments-post bean's type: 1 or 3
                // is image, 4 is text.
                UserMomentsPostCommentBean userMomentsPostCommentBean = userCommentBean.getUserMomentsPostCommentBean();
                if (userMomentsPostCommentBean != null) {
                    if (userMomentsPostCommentBean.type == 1
                            || userMomentsPostCommentBean.type == 3) {
                        return UI_TYPE_IMAGE;
                    } else if (userMomentsPostCommentBean.type == 4) {
                        return UI_TYPE_TEXT;
                    }
                }
                uiType = super.getItemType(position, userCommentBean);
            } else {
                uiType = super.getItemType(position, userCommentBean);
            }
            return uiType;
        }

        /**
         * Builds items only for UI_TYPE_IMAGE and UI_TYPE_TEXT; each anonymous item handles its
         * own user and row clicks.
         */
        @Override
        public AdapterItem<UserCommentBean> onCreateItem(int itemViewType) {
            if (itemViewType == UI_TYPE_IMAGE) {
                return new MessageReviewImageItem() {

                    @Override
                    public void onClickUser(UserCommentBean model) {
                        UserBean user = model.user;
                        if (user != null) {
                            UserSpaceActivity.launch(getActivity(), user.uid, user);
                        }
                    }

                    // Opens the source for types 1 to 4, passing the review id so the detail
                    // screen can go to that comment. Nothing happens if the intercept check fires
                    // or the comment has no user.
                    @Override
                    public void onClickItem(UserCommentBean model, int position) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        UserBean user = model.user;
                        if (user != null) {
                            // Type 1 opens the share, 2 the adoption, 3 the mate post and 4 the
                            // moments-post review; a missing nested bean skips the launch.
                            if (model.type == 1) {
                                UserShareReviewBean userShareReviewBean = model.getUserShareReviewBean();
                                if (userShareReviewBean != null) {
                                    ShareBean share = new ShareBean();
                                    share.id = userShareReviewBean.shareId;
                                    share.user = user;
                                    ShareDetailActivity.launchToCommentUser(getActivity(), share.id, user, userShareReviewBean.reviewId);
                                }
                            } else if (model.type == 2) {
                                UserAdoptCommentBean userAdoptCommentBean = model.getUserAdoptCommentBean();
                                if (userAdoptCommentBean != null) {
                                    AdoptDetailActivity.launchToCommentUser(getActivity(), userAdoptCommentBean.adoptId, user, userAdoptCommentBean.reviewId);
                                }
                            } else if (model.type == 3) {
                                UserMateCommentBean userMateCommentBean = model.getUserMateCommentBean();
                                if (userMateCommentBean != null) {
                                    MateDetailActivity.launchToCommentUser(getActivity(), userMateCommentBean.mateId, user, userMateCommentBean.reviewId);
                                }
                            } else if (model.type == 4) {
                                UserMomentsPostCommentBean userMomentsPostCommentBean = model.getUserMomentsPostCommentBean();
                                if (userMomentsPostCommentBean != null) {
                                    MomentsPostReviewDetailActivity.launch(getActivity(), userMomentsPostCommentBean.postId, userMomentsPostCommentBean.reviewId, true, false);
                                }
                            }
                        }
                    }
                };
            } else if (itemViewType == UI_TYPE_TEXT) {
                // Text rows route avatar taps to a user or professional space and row taps to
                // shares, moments posts or party activities.
                return new MessageReviewTextItem() {
                    @Override
                    public void onClickIcon(UserCommentBean model) {
                        UserBean user = model.user;
                        if (user != null) {
                            if (model.type == 5) {
                                UserExpertHelpCommentBean userExpertHelpCommentBean = model.getUserExpertHelpCommentBean();
                                // Because && binds tighter than ||, a professional user opens the
                                // professional space even when the expert-help bean is null;
                                // otherwise the bean must exist and report isExpert.
                                if (userExpertHelpCommentBean != null && userExpertHelpCommentBean.isExpert() || user.isProfessional()) {
                                    ProfessionalSpaceActivity.launch(getActivity(), user.uid);
                                } else {
                                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                                }
                            } else {
                                UserSpaceActivity.launch(getActivity(), user.uid, user);
                            }
                        }
                    }

                    // Only types 1, 4 and 7 respond to a row tap. Type 1 needs a user, while 4 and
                    // 7 do not check it.
                    @Override
                    public void onClickItem(UserCommentBean model, int position) {
                        if (model.type == 1) {
                            UserBean user = model.user;
                            if (user != null) {
                                UserShareReviewBean userShareReviewBean = model.getUserShareReviewBean();
                                if (userShareReviewBean != null) {
                                    ShareBean share = new ShareBean();
                                    share.id = userShareReviewBean.shareId;
                                    share.user = user;
                                    ShareDetailActivity.launchToCommentUser(getActivity(), share.id, user, userShareReviewBean.reviewId);
                                }
                            }
                        } else if (model.type == 4) {
                            UserMomentsPostCommentBean userMomentsPostCommentBean = model.getUserMomentsPostCommentBean();
                            if (userMomentsPostCommentBean != null) {
                                MomentsPostReviewDetailActivity.launch(getActivity(), userMomentsPostCommentBean.postId, userMomentsPostCommentBean.reviewId, true, false);
                            }
                        } else if (model.type == 7) {
                            UserPartyCommentBean userPartyCommentBean = model.getUserPartyCommentBean();
                            if (userPartyCommentBean != null) {
                                if (userPartyCommentBean.activityType == 1) {
                                    PartyWeeklyDetailActivity.launch(getActivity(), userPartyCommentBean.activityId);
                                } else if (userPartyCommentBean.activityType == 3) {
                                    PartyTextDetailAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                } else if (userPartyCommentBean.activityType == 4) {
                                    PartyDetailVoteAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                } else if (userPartyCommentBean.activityType == 5) {
                                    PartyDetailDebateAcivity.launch(getActivity(), userPartyCommentBean.activityId);
                                }
                            }
                        }
                    }
                };
            }
            // Reached for any view type other than the two UI constants.
            return null;
        }

        /**
         * The footer shows only while load-more is enabled, rows exist and a load is running, so
         * an empty list or an idle list has no footer.
         */
        @Override
        public boolean hasFootView() {
            return mCommentsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mCommentsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }
    }
}

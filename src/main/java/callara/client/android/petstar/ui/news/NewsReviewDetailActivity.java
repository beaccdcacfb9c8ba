/*
 * Shows one review of a news item above its paged list of replies, and lets the user like the
 * review, copy text and post replies. launch puts the news id and the review bean into the intent;
 * initData reads them back, and initView builds a RecyclerView whose header row renders the review
 * and whose rows are filled by a PageDataLoader that requests replies by review id. Each page
 * result goes through the delegate listener, which replaces or appends adapter data and switches
 * load-more on or off against the server's total count. Text sent from the comment bar goes to
 * replyNews through CustomCommentInputBarChangeListener, which also records whom the reply
 * targets. finish hands the review, with its reply list updated, back to the caller.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class NewsReviewDetailActivity extends PetstarActivity {

    /**
     * Extra key under which finish returns the updated review bean to the caller as the activity
     * result.
     */
    public static final String REVIEW_DATA = "reviewData";

    /**
     * Request code callers can hand to launch so they can recognise this screen's result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_REVIEW_DETAIL = 1001;

    private CommentInputBar mCommentInputBar;

    private RecyclerView mRecyclerView;

    private ReviewHeadItem mReviewHeadItem;

    private ReviewReplyAdapter mReviewReplyAdapter;
    /**
     * Created in initView with a page size of 20. Its last constructor argument is 5 on Wi-Fi and
     * 2 otherwise.
     */
    private PageDataLoader<NewsReviewReplyListBean> mReviewsPageDataLoader;

    /**
     * Latest like or unlike request. setLike cancels it before issuing the next one, so at most
     * one toggle request is registered at a time.
     */
    private Controller mLastLikeController;
    /**
     * Current reply-list request. Both page callbacks cancel it before starting another, and
     * onSafeRelease cancels it on teardown.
     */
    private Controller mReviewReplysController;

    /**
     * Holds -1 when the extra is absent, which makes initData finish the activity.
     */
    private long mNewsId;

    private NewsReviewBean mReviewBean;

    /**
     * Set to true when a reply posted from this screen is appended to the local list.
     */
    private boolean isDataChange = false;

    /**
     * Does nothing when activity or reviewBean is null. The extra keys "newsId" and "reviewBean"
     * must match the ones initData reads.
     */
    public static void launch(Activity activity, long newsId, NewsReviewBean reviewBean, int requestCode) {
        if (activity != null && reviewBean != null) {
            activity.startActivityForResult(new Intent(activity, NewsReviewDetailActivity.class)
                    .putExtra("newsId", newsId)
                    .putExtra("reviewBean", reviewBean), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Runs before the layout is set. If it calls finish, creation still continues, which is
        // why later code checks mReviewBean for null.
        initData();
        setContentView(R.layout.activity_expert_help_review_detail);
        initTitleBar();
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, setData and updateItem redraw rows in place instead of animating
        // the changes.
        mRecyclerView.setItemAnimator(null);
        // Built before the adapter because onCreateHeadItem returns this same instance rather than
        // a new one.
        mReviewHeadItem = new ReviewHeadItem(getActivity(), mRecyclerView);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // Same 500-character limit that onInputMessage enforces before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        // setListener uses mCommentInputBar, so it must run after the bar is looked up.
        setListener();

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReplyData();
            }
        });
        mReviewsPageDataLoader = new PageDataLoader<NewsReviewReplyListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewReplyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the previous request keeps a late response from an older load from
                // being merged into the list this load is building.
                cancelController(mReviewReplysController);
                // Falls back to review id 0 if the bean is missing.
                long reviewId = mReviewBean == null ? 0 : mReviewBean.reviewId;
                registController(mReviewReplysController = NewsController.getInstance().getReviewReplyList(getLoginAccount(), needCache, reviewId, pageNextNo, pageSize, listener));
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewReplyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mReviewReplysController);
                long reviewId = mReviewBean == null ? 0 : mReviewBean.reviewId;
                registController(mReviewReplysController = NewsController.getInstance().getReviewReplyList(getLoginAccount(), false, reviewId, pageNextNo, pageSize, listener));
            }

        };
        mReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // The delegate listener receives every page result and is what actually fills the adapter
        // and updates the load-more state.
        mReviewsPageDataLoader.setDelegateLoadListener(getReviewReplyListListener());
        // Starts with no data, so the first onSafeCheckData sees it empty and starts the first
        // page load.
        mReviewReplyAdapter = new ReviewReplyAdapter(null);

        mRecyclerView.setAdapter(mReviewReplyAdapter);
    }

    private void initData() {
        Intent intent = getIntent();
        mNewsId = intent.getLongExtra("newsId", -1);
        mReviewBean = (NewsReviewBean) intent.getSerializableExtra("reviewBean");
        // Both extras are required. A negative id or a missing bean closes the screen.
        if(mNewsId < 0 || mReviewBean == null) {
            finish();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Loads only when the adapter is empty and no request is running. Repeated checks therefore
     * neither restart a load in progress nor replace replies already shown.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mReviewReplyAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            loadReplyData();
        }
    }

    /**
     * Refreshing and the first load both go through here. Without a review bean there is no review
     * id to request, so nothing is loaded.
     */
    private void loadReplyData() {
        if(mReviewBean != null) {
            mReviewsPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Builds the listener that the page loader forwards page results to. It handles both
     * first-page and next-page responses and keeps the load-more flag consistent with the server's
     * reply count.
     */
    private Listener<NewsReviewReplyListBean> getReviewReplyListListener() {
        return new Listener<NewsReviewReplyListBean>() {

            @Override
            public void onStart(Controller controller) {
                // Shows the replies bundled in the review bean while the request runs, so the list
                // is not blank during the first load.
                super.onStart(controller);
                if(mReviewBean != null) {
                    mReviewReplyAdapter.setData(mReviewBean.replyList);
                }
            }

            @Override
            public void onNext(Controller controller, NewsReviewReplyListBean result) {
                if (result != null) {
                    if (result.replyList != null && !result.replyList.isEmpty()) {
                        // A first-page result replaces the data and later pages append to it. An
                        // empty page leaves the current data untouched.
                        if (mReviewsPageDataLoader.isLoadFirstData()) {
                            mReviewReplyAdapter.setData(result.replyList);
                        } else {
                            mReviewReplyAdapter.addDatas(result.replyList);
                        }
                    }
                    // Load-more stays enabled while the page was non-empty and fewer replies are
                    // held than result.count. For example, with a count of 45, pages of 20, 20 and
                    // 5 keep it on until the total reaches 45, then it turns off.
                    if (result.replyList != null && !result.replyList.isEmpty() && mReviewReplyAdapter.getDataCount() < result.count) {
                        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // Whether the footer shows depends on the load-more flag, so header
                            // and footer are refreshed after each flag change.
                            mReviewReplyAdapter.updateHeaderAndFooter();
                        }
                        // A short first page triggers the next page at once. For example, 12
                        // replies with a count of 30 is below the page size of 20, so page two is
                        // requested immediately.
                        if (mReviewsPageDataLoader.isLoadFirstData() && mReviewReplyAdapter.getDataCount() < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewReplyAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Only a toast is shown. The adapter keeps whatever onStart or earlier pages put
                // there.
                ToastUtils.show(getContext(), error.getDetail());
            }
        };
    }

    /**
     * Opens the special space when the uid belongs to a special user and the normal user space
     * otherwise. A null user does nothing.
     */
    private void onClickToSpace(boolean isExpert, UserBean user) {
        if (user != null) {
            if (UserController.getInstance().isSpecialUser(user.uid)) {
                SpecialSpaceActivity.launch(getActivity(), user.uid, user);
            } else {
                UserSpaceActivity.launch(getActivity(), user.uid, user);
            }
        }
    }

    private void setListener() {
        // The mask covers the screen behind the open input bar. Any touch on it closes the bar,
        // and returning true keeps the touch from reaching the list underneath.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar.requestInputFocus();
        // A listener built from null targets the review itself, with the default hint.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first. The activity closes only when the bar reports
        // that it did not handle it.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // A result is set only when the bean holds a non-empty reply list. onInputMessage also
        // writes replyList, so posting a first reply here makes this condition true.
        if(mReviewBean != null && mReviewBean.replyList != null && !mReviewBean.replyList.isEmpty()) {
            Intent data = new Intent();
            // Copies the adapter's current list, including pages loaded and replies posted here,
            // into the bean that is returned.
            mReviewBean.replyList = mReviewReplyAdapter.getData();
            data.putExtra(REVIEW_DATA, mReviewBean);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The input bar and loader are created in initView, which may not have run, so both are
        // null-checked before release.
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        if (mReviewsPageDataLoader != null) {
            mReviewsPageDataLoader.release();
        }
        cancelController(mReviewReplysController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released at destroy, after onSafeRelease has stopped the loader and the
        // pending request.
        releaseCommonAdapter(mReviewReplyAdapter);
    }

    /**
     * Header row that renders the review itself from mReviewBean rather than from adapter data,
     * and owns the like, reply, avatar and copy actions.
     */
    private class ReviewHeadItem extends AdapterHeadItem {

        public UserAvatarView icon;
        public TextView name;
        public TextView time;
        public TextView city;
        public TextView like;
        public TextView tvContent;
        public TextView replyButton;

        public ReviewHeadItem(Activity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);

        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_news_review_detail_head;
        }

        @Override
        public void onBindViews(View view) {
            super.onBindViews(view);
            icon = (UserAvatarView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
            city = (TextView) view.findViewById(R.id.city);
            like = (TextView) view.findViewById(R.id.like);
            replyButton = (TextView) view.findViewById(R.id.receive_button);
            tvContent = (TextView) view.findViewById(R.id.receive_content);
            // Caps the name width at the screen width minus 140dp to leave room for the rest of
            // the row. On a 360dp-wide screen the name gets at most 220dp.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));

            // Long press opens a one-item dialog, and choosing that item copies the review text to
            // the clipboard. Returning false leaves the long click unconsumed.
            tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mReviewBean != null) {
                        new DraviDorDialogBuilder(NewsReviewDetailActivity.this.getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                                        Helper.setPrimaryClip(BaseApplication.app, mReviewBean.content);
                                    }
                                })
                                .show();
                    }
                    return false;
                }
            });
            replyButton.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The reply only opens when both InterceptUtils checks return false.
                    if (!InterceptUtils.interceptVistor()) {
                        if (!InterceptUtils.interceptAvatar()) {
                            if(mReviewBean != null && mReviewBean.user != null) {
                                // Re-initialises the bar with a null target so the reply goes to
                                // the review, with the hint formatted from the author's display
                                // name.
                                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format(PetStringUtil.getString(R.string.receive_format), mReviewBean.user.getDisplayName()));
                                mCommentInputBar.showInputKeyBoard();
                                mCommentInputBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            icon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (!InterceptUtils.interceptAvatar()) {
                        UserSpaceActivity.launch(NewsReviewDetailActivity.this.getActivity(), mReviewBean.user.uid, mReviewBean.user);
                    }
                }
            });
            like.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (!InterceptUtils.interceptVistor()) {
                        setLike();
                    }
                }
            });
        }

        /**
         * Sends unlike when the review is already liked and like otherwise. The count, the
         * selected state and the liked flag change only in onComplete, so a failed request leaves
         * them as they were. For example, a liked review with likeNum 7 becomes unliked with
         * likeNum 6. The statistics event records 2 for unlike and 1 for like.
         */
        private void setLike() {
            if (mReviewBean != null) {
                cancelController(mLastLikeController);
                boolean isLiked = mReviewBean.isLiked();
                if (isLiked) {
                    UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_REVIEW_LIKE, 2L);
                    registController(mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), mReviewBean.reviewId, new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            super.onComplete(controller);
                            // Guards against the header views not having been bound yet.
                            if (like != null) {
                                like.setSelected(false);
                                mReviewBean.likeNum = mReviewBean.likeNum - 1;
                                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
                                mReviewBean.setLike(false);
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(NewsReviewDetailActivity.this.getContext(), error.getDetail());
                        }
                    }));
                } else {
                    UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_REVIEW_LIKE, 1L);
                    registController(mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), mReviewBean.reviewId, new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            super.onComplete(controller);
                            if (like != null) {
                                like.setSelected(true);
                                mReviewBean.likeNum = mReviewBean.likeNum + 1;
                                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
                                mReviewBean.setLike(true);
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(NewsReviewDetailActivity.this.getContext(), error.getDetail());
                        }
                    }));
                }
            }
        }

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
            if(mReviewBean != null) {
                if(mReviewBean.user != null) {
                    icon.showUser(mReviewBean.user);
                    name.setText(mReviewBean.user.getDisplayName());
                    // City shows only when the user has both a non-empty city name and a positive
                    // city id, and is hidden otherwise.
                    if(!TextUtils.isEmpty(mReviewBean.user.cityName) && mReviewBean.user.cityId > 0) {
                        city.setText(mReviewBean.user.cityName);
                        city.setVisibility(View.VISIBLE);
                    } else {
                        city.setVisibility(View.GONE);
                    }
                }
                time.setText(PetTimeUtils.timeFormat(mReviewBean.reviewTime));
                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
                like.setSelected(mReviewBean.isLiked());
                tvContent.setText(mReviewBean.content);
            }
        }
    }

    /**
     * Adapter that always has a header row (the shared mReviewHeadItem) followed by the reply
     * rows, with a loading footer shown only while more pages are being fetched.
     */
    public class ReviewReplyAdapter extends CommonRcvAdapter<NewsReviewReplyBean> {

        protected ReviewReplyAdapter(List<NewsReviewReplyBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mReviewHeadItem;
        }

        @Override
        public AdapterItem<NewsReviewReplyBean> onCreateItem(int viewType) {
            return new NewsReviewReplyItem() {

                @Override
                public boolean isLastItem() {
                    // position is compared with the data count, so the last reply returns true.
                    // For 5 replies, that is position 4.
                    return position == ReviewReplyAdapter.this.getDataCount() - 1;
                }

                @Override
                public void onClickUser(NewsReviewReplyBean model, UserBean userBean) {
                    onClickToSpace(false, userBean);
                }

                @Override
                public void onClickItem(NewsReviewReplyBean model, int position) {
                    // Tapping a reply targets that reply: the listener is built from the model,
                    // giving type 2, and the hint uses that reply's author.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(model), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                    mCommentInputBar.showInputKeyBoard();
                }

                @Override
                public void onLongClickItem(NewsReviewReplyBean model, int position) {
                    new DraviDorDialogBuilder(NewsReviewDetailActivity.this.getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                                    Helper.setPrimaryClip(BaseApplication.app, model.content);
                                }
                            })
                            .show();
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is enabled, at least one reply is held and a
            // page request is running.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

    }

    /**
     * Carries the target of the reply being typed. Built from null, it has type 1 with zero ids;
     * built from a reply, it has type 2, that reply's id as replyId and its author as atUser and
     * atUid.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        int type = 1;
        long atUid = 0;
        long replyId = 0;
        UserBean atUser;

        public CustomCommentInputBarChangeListener(NewsReviewReplyBean replyBean) {
            if (replyBean != null) {
                type = 2;
                replyId = replyBean.reviewId;
                atUser = replyBean.user;
                atUid = atUser != null ? atUser.uid : 0;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Fades the mask from 0.15 to fully opaque, making it visible as soon as the
                // animation starts.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1);
                objectAnimator.addListener(new Animator.AnimatorListener() {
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
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                // The hide path fades the mask to 0 and sets it GONE only at the end, so the fade
                // can be seen. The bar itself is hidden at once.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1, 0);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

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
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        /**
         * The key combines review id, review author uid, atUid and replyId, so each reply target
         * gets its own key. For example, review 88 by uid 5 replied to directly gives "88_5_0_0".
         * It is null without a review or author.
         */
        @Override
        public String getSaveKey() {
            if (mReviewBean != null && mReviewBean.user != null) {
                return mReviewBean.reviewId + "_" + mReviewBean.user.uid + "_" + atUid + "_" + replyId;
            } else {
                return null;
            }
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Input that is empty or only whitespace is ignored. Input over 500 characters only
            // shows a toast.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(),PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    if(mReviewBean != null && mReviewBean.user != null) {
                        registController(NewsController.getInstance().replyNews(getLoginAccount(), mNewsId, mReviewBean.reviewId, type, atUid, replyId, msg.toString(), new Listener<ReviewNewsBean>() {
                            @Override
                            public void onNext(Controller controller, ReviewNewsBean result) {
                                // The reply is appended locally only when load-more is off,
                                // meaning the loader has reported every reply loaded, so the new
                                // row lands after all existing replies.
                                if(!mReviewsPageDataLoader.isLoadMoreEnabled()){
                                    isDataChange = true;
                                    NewsReviewReplyBean bean = new NewsReviewReplyBean();
                                    bean.reviewId = result.id;
                                    bean.user = getLoginAccount().makeUserBean();
                                    // For a reply to a reply, the mentioned user is that reply's
                                    // author. Otherwise it is the review's author.
                                    if(type == 2) {
                                        bean.atUser = atUser;
                                    } else {
                                        bean.atUser = mReviewBean.user;
                                    }
                                    bean.content = msg.toString();
                                    mReviewBean.replyCount++;
                                    bean.reviewTime = System.currentTimeMillis();
                                    mReviewReplyAdapter.addData(bean);
                                    // Rebinds the entry at count minus 2, the former last reply,
                                    // so its isLastItem result is refreshed. For example, with 4
                                    // replies now held this is index 2. Math.max keeps the index
                                    // at 0 when this is the only reply.
                                    mReviewReplyAdapter.updateItem(Math.max(0, mReviewReplyAdapter.getDataCount() - 2));
                                    mReviewBean.replyList = mReviewReplyAdapter.getData();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With the header row first, the position equal to the
                                            // data count is the last row. For example, 4 replies
                                            // give rows 0 to 4, and this scrolls to 4. The scroll
                                            // is posted with the 500 delay passed to
                                            // runOnUiThread.
                                            mRecyclerView.scrollToPosition(mReviewReplyAdapter.getDataCount());
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(),error.getDetail());
                            }
                        }));
                    }
                    // Resets the bar to target the review with the default hint right after
                    // sending, without waiting for the request's outcome.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
                }
            }
        }
    }

}

/*
 * Shows one article and its review thread, and lets the user comment, reply, collect and share it.
 * The screen reads the article id from the launch intent. It then requests the article detail,
 * which may arrive first from cache and then from the network. Each arrival updates the web header
 * model, the comment count and the collect icon. Only once the detail request completes with an
 * article in hand does it start the paged review list of the base class. That list calls getModel
 * once per review to build the review, reply and "more" rows. The comment input bar is shared by
 * every comment and reply path. Each path re-initialises it with its own listener, and it swaps
 * places with the bottom bar while shown.
 */
package callara.client.android.petstar.ui.raise.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.SampleDecoration;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ArticleReviewBean;
import callara.client.android.library.http.bean.ArticleReviewListBean;
import callara.client.android.library.http.bean.ArticleReviewReplyBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleMoreReviewModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleReviewModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleSubReviewModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleWebModel;
import callara.client.android.petstar.ui.raise.decoration.ArticleReplyDecoration;
import callara.client.android.petstar.ui.raise.model.RaiseReviewTitleModel;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.InputMaskView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import java.io.File;
import java.util.List;

/**
 * Fills the review list through the base class's getController and getModel hooks. It also acts as
 * the web model's loading listener, so image downloads requested by the article page run through
 * onImageDownLoad.
 */
public class RaiseArticleDetailActivity extends ArticleBaseActivity<ArticleReviewBean, ArticleReviewListBean> implements ArticleWebModel.ArticleDetailLoadingListener {

    /**
     * Header row above the reviews, created lazily by the first getModel call and added only once.
     */
    private RaiseReviewTitleModel mReviewTitleModel;
    /**
     * Header model that renders the article body. It is created on the first detail result and
     * afterwards only updated, so the adapter never holds two copies.
     */
    private RaiseArticleWebModel mArticleWebModel;

    /**
     * Id read from the launch intent; 0 means the extra was missing.
     */
    private long mArticleId;
    /**
     * Kept so a repeated detail request, such as a retry after failure, cancels the previous one
     * first.
     */
    private Controller mLastGetDetailController;
    /**
     * Last article received from cache or network. A null value means nothing has loaded yet,
     * which gates sharing, list loading and how errors are shown.
     */
    private RaiseArticleBean mArticleBean;
    /**
     * Created on the first share and reused, with its parameters overwritten on each share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Kept so a new collect or uncollect tap cancels the still-running request of the previous
     * tap.
     */
    private Controller mLastCollectController;
    private View mInputView;
    private CommentInputBar mCommentInputBar;
    private InputMaskView mInputMaskView;
    private View mBottomLayout;
    private ImageView mCollectedView;
    private TextView mCommentView;
    /**
     * Review count from the last detail result, mirrored into mCommentView.
     */
    private int mReviewNum;
    /**
     * Current collect state, shown by mCollectedView; set from the detail result and toggled by
     * taps.
     */
    private boolean mCollected;

    /**
     * Starts this screen for one article. The id travels as the "articleId" extra, which
     * onSafeCreate reads back.
     */
    public static void launch(Activity activity, long articleId){
        Intent intent = new Intent(activity, RaiseArticleDetailActivity.class);
        intent.putExtra("articleId", articleId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_activityin, R.anim.slide_activityin);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields the default 0, and the screen then finishes because there is
        // nothing to load.
        mArticleId = getIntent().getLongExtra("articleId", 0L);
        if(mArticleId == 0){
            finish();
        }
        initView();
    }

    /**
     * Finds the views, hides the input bar until a comment or reply is started, and wires
     * listeners and the title bar. It then adds the list decorations.
     */
    private void initView(){
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.setVisibility(View.GONE);

        // The bar is configured here once. Every later comment or reply path only re-inits its
        // listener and toggles visibility, so these settings carry over to every path.
        mCommentInputBar.listenKeyBoard();
        // Same 500 limit that checkMessageLength enforces before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        // While the input is shown, the mask covers the rest of the screen. Any touch on it closes
        // the bar and is consumed, so the list underneath gets no accidental taps.
        mInputMaskView = (InputMaskView) findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mBottomLayout = findViewById(R.id.bottom_layout);
        mCollectedView = (ImageView) findViewById(R.id.news_collected);
        mCommentView = (TextView) findViewById(R.id.news_comment);
        mInputView = findViewById(R.id.input_view);
        setListener();
        initTitleBar();
        // The first decoration is set after the article web item type. The second styles the reply
        // rows.
        mRecyclerView.addItemDecoration(new SampleDecoration(ScreenUtils.dp2px(getContext(), 12), 0, R.color.f4f4f4).afterViewType(R.layout.item_article_web_layout));
        mRecyclerView.addItemDecoration(new ArticleReplyDecoration(getContext()));
    }

    /**
     * The detail request is issued before the base post-create. The review list itself waits for
     * that request's onComplete, through readyLoadList.
     */
    @Override
    protected void onSafePostCreate() {
        getNewsDetailRequest();
        super.onSafePostCreate();
    }

    /**
     * Retrying after a failure starts again from the detail request, not the list, because the
     * list depends on the article being loaded.
     */
    @Override
    protected void onClickLoadFail() {
        getNewsDetailRequest();
    }

    /**
     * Wires the bottom bar: the input entry opens a top-level comment, the collect icon toggles
     * collection, and the comment count jumps between article and reviews.
     */
    private void setListener(){
        mInputView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Visitors, and then users caught by the avatar check, are stopped before the
                // input bar opens.
                if(InterceptUtils.interceptVistor()){
                    return;
                }
                if(InterceptUtils.interceptAvatar()){
                    return;
                }
                // The bottom bar is hidden while the input bar is visible. onInputShowStatusChange
                // restores it when the input closes.
                mCommentInputBar.showInputKeyBoard();
                mBottomLayout.setVisibility(View.GONE);
                mCommentInputBar.setVisibility(View.VISIBLE);
                mCommentInputBar.init(new CustomCommentInputBarChangeListener() {

                    @Override
                    public String getSaveKey() {
                        // Key for a top-level comment on this article. Reply paths build longer
                        // keys, so each target gets a distinct key.
                        return "article"+mArticleId;
                    }

                    @Override
                    public void onInputMessage(CharSequence msg) {
                        // Text over 500 characters is rejected with a toast and nothing is sent.
                        if (checkMessageLength(msg)) {
                            RaiseController.getInstance().articleReview(getLoginAccount(), mArticleId, msg.toString(), new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean result) {
                                    super.onNext(controller, result);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                    // On success the review list reloads from its first page so
                                    // the new comment shows.
                                    loadFirstPageData(false);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(),error.getDetail());
                                }
                            });
                        }
                    }
                }, PetStringUtil.getString(R.string.pet_text_805));
            }
        });

        mCollectedView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if(InterceptUtils.interceptVistor()){
                    return;
                }
                setCollected();
            }
        });

        // Each tap alternates between two scroll targets, driven by isJumpToReview.
        mCommentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(UmengStatistics.NEWS_REVIEW_COUNT);
                // When true, scrolls to position 1 with a 1px offset. Otherwise it scrolls back to
                // the top at position 0. The flag then flips, so taps alternate: reviews, top,
                // reviews, and so on.
                if(isJumpToReview) {
                    ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1,1);
                }else{
                    ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0,0);
                }
                isJumpToReview = !isJumpToReview;
            }
        });
    }

    /**
     * Starts true, so the first tap on the comment count goes to the reviews.
     */
    boolean isJumpToReview = true;

    /**
     * Stores the count and shows it as plain digits, e.g. 12 becomes "12".
     */
    private void setCommentView(int number) {
        mReviewNum = number;
        mCommentView.setText(String.valueOf(mReviewNum));
    }

    /**
     * The state flips optimistically before the server answers. Any earlier collect request still
     * in flight is cancelled first, so only the latest tap decides the outcome. If the request
     * fails, the handler restores the icon and stored flag to the value from before the tap.
     */
    private void setCollected() {
        // Cancelling first means a late answer from an earlier tap cannot show its toast or roll
        // back the icon after a newer tap.
        cancelController(mLastCollectController);
        // The branch is chosen on the state from before this tap: already collected sends
        // cancelCollect, otherwise it sends collect.
        if(mCollected){
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(), 8, mArticleId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                    // Rolls back to collected, the state from before this uncollect tap.
                    setCollectedView(true);
                }
            });
            registController(mLastCollectController);
        }else{
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(), 8, mArticleId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    // Rolls back to not collected, the state from before this collect tap.
                    setCollectedView(false);
                }
            });
            registController(mLastCollectController);
        }
        // The flip happens right after sending, so the icon changes at once. With mCollected
        // false, a tap sends collect, sets true and shows the collected icon.
        mCollected = !mCollected;
        setCollectedView(mCollected);
    }

    /**
     * Single place that keeps the stored flag and the icon in step. Both the detail results and
     * the error rollbacks go through it.
     */
    private void setCollectedView(boolean collected) {
        mCollected = collected;
        mCollectedView.setBackgroundResource(mCollected?R.drawable.news_detail_collected:R.drawable.news_detail_nucollected);
    }


    /**
     * The back arrow finishes the screen. The share icon does nothing until an article has loaded.
     * Double-tapping the title scrolls mRecyclerView back to the head.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.article_detail));
        mTitleBar.setRightView(R.drawable.icon_share_white);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mArticleBean != null){
                    share();
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mRecyclerView;
            }
        });

    }

    /**
     * Builds the share panel from the loaded article's title, summary and image. Each platform
     * gets its own article URL from WebUrlConfig with that platform's share source.
     */
    private void share() {
        if (mArticleBean != null) {
            String title = mArticleBean.title;
            String content = mArticleBean.summary;
            String imageUrl = mArticleBean.image;

            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            // This platform also gets an in-app link built from the article and category ids.
            mThirdShareBuilder.setDravidorParams(title, content,
                    imageUrl, WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                    PetLinkConfig.getRaiseDetailLink(mArticleBean.articleId,mArticleBean.categoryId));
            mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
            mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_QQ));
            // Qzone gets a single space in the first text slot. Wechat Moments further down gets
            // one as its description.
            mThirdShareBuilder.setQzoneParams(" ", title, imageUrl, WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_WECHAT),4);
            mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl, WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),4);
            mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getRaiseArticleWebUrl(mArticleBean.articleId, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
            mThirdShareBuilder.setType(4);
            mThirdShareBuilder.setTargetId(mArticleBean.articleId);

            // Only completed shares are counted, tagged with the platform; share errors are
            // ignored.
            mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
                @Override
                public void onShareComplete(int platform) {
                    UmengStatistics.addStatisticEvent(40037012, platform);
                }

                @Override
                public void onShareError(int platform) {

                }
            });
            ThirdSharePannel mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_raise_article_detail;
    }

    /**
     * Returning false makes paging cursor-based: getController passes pageNextNo to the server and
     * ignores pageNum.
     */
    @Override
    protected boolean usePageNo() {
        return false;
    }

    /**
     * Review list request for this article, with pageNextNo as the cursor. readCache lets the
     * controller serve cached pages.
     */
    @Override
    protected Controller getController(Listener<ArticleReviewListBean> listener, boolean readCache, long pageNextNo, int pageNum, int pageSize) {
        return RaiseController.getInstance().articleReviewList(getLoginAccount(), readCache, mArticleId, pageNextNo, pageSize, listener);
    }

    /**
     * Appends the rows for one review: the review itself, up to two of its replies, and a "more"
     * row when bean.replyCount is over 2.
     */
    @Override
    public void getModel(List<EpoxyModel<?>> models, final ArticleReviewBean bean) {
        // An empty list means this is the first review being added, so the review title header is
        // added here. initReviewHeadModel ignores later calls.
        if(models.size()==0){
            initReviewHeadModel();
        }
        RaiseArticleReviewModel raiseArticleReviewModel = new RaiseArticleReviewModel(bean);
        raiseArticleReviewModel.setOnReviewClickListener(new RaiseArticleReviewModel.OnReviewClickListener() {
            @Override
            public void onClickUser(UserBean userBean) {
                if(InterceptUtils.interceptAvatar()){
                    return;
                }
                // Opens the tapped user's space unless the avatar check stops it.
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }

            @Override
            public void onLongClickContent() {
                // Long press offers a one-item menu; choosing item 0 copies the review text to the
                // clipboard.
                new DraviDorDialogBuilder(getActivity())
                        .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which){
                                    case 0:
                                        Helper.setPrimaryClip(BaseApplication.app, bean.content);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .show();
            }

            @Override
            public void onClickReplyBtn() {
                // Replying to the review: the bar is re-initialised with a key holding both
                // article and review id. The hint is the reply prefix followed by the reviewer's
                // name.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                    @Override
                    public String getSaveKey() {
                        return "article"+mArticleId+ "review"+bean.reviewId;
                    }

                    @Override
                    public void onInputMessage(CharSequence msg) {
                        if (checkMessageLength(msg)) {
                            // Sends with 1 and two zero ids. The same form is used further down
                            // when the user replies to their own reply.
                            registController(RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId,
                                    bean.reviewId, 1,0L,0L, msg.toString(), new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            super.onNext(controller, result);
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                            loadFirstPageData(false);
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    }));
                        }
                    }
                }, PetStringUtil.getString(R.string.pet_text_186)+bean.user.getDisplayName()+":");
                mCommentInputBar.showInputKeyBoard();
                mBottomLayout.setVisibility(View.GONE);
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });
        models.add(raiseArticleReviewModel);
        // replyList may be null; it counts as zero replies, which skips the loop below.
        int replyCount = 0;
        if(bean.replyList==null){
            replyCount = 0;
        }else{
            replyCount= bean.replyList.size();
        }
        if(bean.replyList!=null&&replyCount>0){
            // At most the first two replies are shown inline. The rest are reached through the
            // "more" row.
            for(int i =0; i < Math.min(2, replyCount);i++){
                final ArticleReviewReplyBean replyBean = bean.replyList.get(i);
                // Copies into finals so the anonymous model can use them in isTop and isBottom.
                final int finalIndex = i;
                final int finalReplyCount = replyCount;
                RaiseArticleSubReviewModel replyModel = new RaiseArticleSubReviewModel(replyBean) {
                    @Override
                    public boolean isTop() {
                        return finalIndex == 0;
                    }

                    @Override
                    public boolean isBottom() {
                        return (finalReplyCount<=2) && (finalReplyCount-1 == finalIndex);
                    }
                };
                replyModel.setSubReviewClickListener(new RaiseArticleSubReviewModel.OnSubReviewClickListener() {
                    @Override
                    public void onClickUser(UserBean userBean) {
                        if(InterceptUtils.interceptAvatar()){
                            return;
                        }
                        UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                    }

                    @Override
                    public void onClickReplyItem() {
                        // Replying to an inline reply reuses the bar, with a key that also
                        // includes the reply author's uid.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                            @Override
                            public String getSaveKey() {
                                return "article"+bean.reviewId+ "review"+bean.reviewId+ "act"+replyBean.user.uid;
                            }

                            @Override
                            public void onInputMessage(CharSequence msg) {
                                if (checkMessageLength(msg)) {
                                    Listener<Boolean> listener = new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            super.onNext(controller, result);
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                            loadFirstPageData(false);
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    };
                                    // When the reply being answered was written by the logged-in
                                    // user, the message goes to the review in the same form as a
                                    // direct reply. Otherwise it targets that reply's id and
                                    // author uid in the second form.
                                    if(replyBean.user.uid == getLoginAccount().getUid()){
                                        RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId,
                                                bean.reviewId, 1,0L,0L, msg.toString(), listener);
                                    }else{
                                        RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId,
                                                bean.reviewId, 2,replyBean.reviewId,replyBean.user.uid, msg.toString(), listener);
                                    }
                                }
                            }
                        }, PetStringUtil.getString(R.string.pet_text_186)+bean.user.getDisplayName()+":");
                        mCommentInputBar.showInputKeyBoard();
                        mBottomLayout.setVisibility(View.GONE);
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                });
                models.add(replyModel);
            }
        }
        // Uses the server's bean.replyCount, not the size of replyList. A review can therefore
        // show the "more" row even when fewer replies came inline.
        if(bean.replyCount>2){
            RaiseArticleMoreReviewModel moreReviewModel =
                    new RaiseArticleMoreReviewModel(bean.replyCount);
            moreReviewModel.setOnItemClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The full thread opens in a separate screen for this review.
                    RaiseArticleReviewInfoActivity.launch(getActivity(), mArticleId, bean);
                }
            });
            models.add(moreReviewModel);
        }
    }

    /**
     * Loads the article detail, cache first. It cancels any earlier detail request so only one
     * runs at a time.
     */
    private void getNewsDetailRequest(){
        cancelController(mLastGetDetailController);
        registController(mLastGetDetailController = RaiseController.getInstance().articleDetail(getLoginAccount(), true, mArticleId, new Listener<RaiseArticleBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
            }

            // The cached article fills the screen before the network answers. The network result
            // in onNext goes through the same steps and overwrites it.
            @Override
            public void onCacheComplete(Controller controller, RaiseArticleBean bean) {
                if(bean!=null){
                    mArticleBean = bean;
                    initWebViewModel(bean);
                    setCommentView(bean.reviewNum);
                    setCollectedView(bean.isCollect());
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
            }

            @Override
            public void onNext(Controller controller, RaiseArticleBean result) {
                if(result!=null){
                    mArticleBean = result;
                    initWebViewModel(result);
                    setCommentView(result.reviewNum);
                    setCollectedView(result.isCollect());
                }
            }

            // The review list starts only after the detail request ends with some article loaded,
            // from cache or network. If neither arrived, the list is never started.
            @Override
            public void onComplete(Controller controller) {
                if(mArticleBean != null){
                    readyLoadList();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With cached content on screen a failure is only a toast. With nothing shown, the
                // adapter's load-failure state appears and onClickLoadFail can retry.
                if (mArticleBean != null) {
                    ToastUtils.show(getContext(), error.getDetail());
                }else{
                    getEpoxyAdapter().setupLoadFailure(error.getDetail());
                }
            }
        }));
    }

    /**
     * First call creates the web model, makes this activity its load listener and adds it as a
     * header. Later calls update that same model and refresh only its row.
     */
    private void initWebViewModel(RaiseArticleBean bean){
        if (mArticleWebModel == null) {
            mArticleWebModel = new RaiseArticleWebModel(getActivity(), bean);
            mArticleWebModel.setLoadListener(this);
            getEpoxyAdapter().addHeaderModel(mArticleWebModel);
        }else{
            mArticleWebModel.setup(bean);
            getEpoxyAdapter().notifyModel(mArticleWebModel);
        }
    }

    private void initReviewHeadModel(){
        if (mReviewTitleModel == null) {
            mReviewTitleModel = new RaiseReviewTitleModel();
            getEpoxyAdapter().addHeaderModel(mReviewTitleModel);
        }
    }

    /**
     * The web model is released after the base teardown, and only if it was ever created.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if(mArticleWebModel != null){
            mArticleWebModel.release();
        }
    }

    @Override
    public void onDataLoadComplete() {
    }

    /**
     * Downloads an image for the article page. The controller is registered like this screen's
     * other requests and handed back to the caller.
     */
    @Override
    public Controller onImageDownLoad(String url, String path, Listener<File> listener) {
        Controller controller = PictureController.getInstance().downloadPicWithImageLoader(getLoginAccount(), path, listener);
        registController(controller);
        return controller;
    }

    /**
     * Shared base for every comment and reply listener in this screen. It holds the length check
     * and the input show/hide handling, so each path only supplies its save key and send logic.
     */
    private abstract class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        public boolean checkMessageLength(CharSequence msg) {
            // 500 matches the bar's max length; longer text gets a toast and false.
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return false;
            }
            return true;
        }

        /**
         * When the input shows, the mask appears. When it hides, the bar goes away, the bottom bar
         * returns and the mask hides.
         */
        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                mInputMaskView.show();
            } else {
                mCommentInputBar.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.VISIBLE);
                mInputMaskView.hide();
            }
            // Swipe-back is disabled while the input is open, so a swipe while typing cannot close
            // the screen.
            getSwipeBackLayout().setEnabled(!isShow);
        }
    }
}

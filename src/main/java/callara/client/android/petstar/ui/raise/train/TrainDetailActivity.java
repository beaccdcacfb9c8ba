/*
 * Shows the detail screen of one training article. It reads the article id from the launching
 * intent and loads the article through RaiseController. It fills a RecyclerView adapter with a
 * pull-zoom cover, a header, and either a coin-payment prompt or the web-rendered body. Title bar
 * drawables are handed to YCPullZoomDecoration so they can blend between two layers as the list
 * scrolls. The bottom bar marks the article learned and then offers to share an experience, and
 * the title bar shares the article or toggles its collected state; the learned and collected
 * actions update the view first and revert on error. mRaiseArticleBean, set by the detail
 * listener, is read by the sharing, payment and experience actions.
 */
package callara.client.android.petstar.ui.raise.train;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleWebModel;
import callara.client.android.petstar.ui.raise.model.PullZoomModel;
import callara.client.android.petstar.ui.raise.train.model.TrainDetailHeadModel;
import callara.client.android.petstar.ui.raise.train.model.TrainDetailPayModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;

import java.io.File;

/**
 * 训练详情
 */
public class TrainDetailActivity extends PetstarActivity {

    /**
     * Positive id of the article shown; a missing or non-positive extra closes the screen in
     * onSafeCreate.
     */
    private long mArticleId;
    /**
     * Mirrors the collected state currently drawn in the title bar; it is written only by
     * setCollectView and read when the collect icon is tapped.
     */
    private boolean mCollect;
    private YCPullZoomDecoration mZoomDecoration;
    private RecyclerView mRecyclerView;

    /**
     * Each request type keeps its own controller so that starting it again first passes the
     * previous one to cancelController.
     */
    private Controller mLastCollectController;
    private Controller mLastController;
    private Controller mTrainLearnedController;
    private Controller mCostCoinController;

    /**
     * Latest article from cache or network; it stays null until the first load, so every reader
     * checks it first.
     */
    private RaiseArticleBean mRaiseArticleBean;

    /**
     * Created on the first share and reused; its parameters are overwritten on each share.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private TitleBar mTitleBar;
    private TrainDetailAdapter mTrainDetailAdapter;

    //已学习
    private View mLearnedLayout;
    private TextView mLearnedView;
    private View mExperienceLayout;

    /**
     * A null activity is ignored; the "articleId" extra key must match the one read in
     * onSafeCreate.
     */
    public static void launch(Activity activity, long articleId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, TrainDetailActivity.class)
                    .putExtra("articleId", articleId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_train_detail);

        // The default 0 makes a missing extra fail the positive-id check below.
        mArticleId = getIntent().getLongExtra("articleId", 0);
        if (mArticleId <= 0) {
            finish();
        } else {
            // initTitleBar must run before initView, because initPullZoomDirection reads mTitleBar
            // and replaces the share icon it sets.
            initTitleBar();
            initView();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // needCache true lets the listener receive a cached copy through onCacheComplete before
        // the network result reaches onNext.
        getArticleDetail(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mTrainDetailAdapter != null) {
            // Lets the adapter release its web model as well as the base adapter state.
            mTrainDetailAdapter.release();
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initPullZoomDirection();

        // With no item animator, notifyModel updates on the header and web models rebind in place
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        // Tells RecyclerView that adapter changes do not alter its own size, so inserts and
        // removals skip a full relayout of the view.
        mRecyclerView.setHasFixedSize(true);

        mTrainDetailAdapter = new TrainDetailAdapter();
        mRecyclerView.setAdapter(mTrainDetailAdapter);

        mLearnedLayout = findViewById(R.id.learned_layout);
        mLearnedView = (TextView) findViewById(R.id.learned_view);
        mExperienceLayout = findViewById(R.id.experience_layout);

        mExperienceLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // Has no effect until the article has loaded, because gotoShareExperience needs
                // mRaiseArticleBean.
                gotoShareExperience();
                UmengStatistics.addStatisticEvent(40037018, 4L);

            }
        });
    }

    /**
     * 滑动标题渐变
     */
    private void initPullZoomDirection() {

        // 添加顶部下拉放大的Decorator
        mZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);
        // Registered as both decoration and touch listener so it can draw the cover and also
        // receive the list's touch events.
        mRecyclerView.addItemDecoration(mZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mZoomDecoration);

        // 绘制一个自定义的背景
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.c4B000000));

        mZoomDecoration.setDrawingController(new PullZoomDecoration.DrawingController() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state, Rect decorBounds) {
                // Fills the decoration bounds with the fill paint; onDrawOver below draws nothing.
                canvas.drawRect(decorBounds, paint);
            }

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state, Rect decorBounds) {

            }
        });

        // The title bar background and title text are registered for the gradient so they change
        // with the scroll position.
        mZoomDecoration.addViewBackgroundColorForGradient(mTitleBar,
                ContextCompat.getColor(getContext(), R.color.vi));
        mZoomDecoration.addViewForGradient(mTitleBar.getTitleView());

        Drawable left = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable leftInverse = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        // The normal and inverse icons are stacked as two layers, and the same two drawables are
        // passed to the decoration so it can blend between them.
        LayerDrawable leftFinal = new LayerDrawable(
                new Drawable[]{
                        left, leftInverse,
                });
        // Replaces the left view set by setLeftViewIsBack with the layered back icon.
        mTitleBar.setLeftView(leftFinal);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(),
                left, leftInverse);

        Drawable right = ContextCompat.getDrawable(getContext(),
                R.drawable.titlebar_share);
        Drawable rightInverse = ContextCompat.getDrawable(getContext(),
                R.drawable.titlebar_share2);
        LayerDrawable rightFinal = new LayerDrawable(
                new Drawable[]{
                        right, rightInverse,
                });
        // Replaces the single share icon set in initTitleBar with a two-layer version; the click
        // listener set there is kept on the same view.
        mTitleBar.setRightView(rightFinal);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(),
                right, rightInverse);
    }

    /**
     * 设置学习View
     */
    private void setLearnedView(boolean isLearned) {
        // Learned state shows the learned icon and text and removes the click listener, so the
        // article cannot be marked twice; otherwise tapping calls trainLearned.
        if (isLearned) {
            mLearnedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cccccc));
            mLearnedView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app,
                    R.drawable.train_after_learned_icon), null, null, null);
            mLearnedView.setText(PetStringUtil.getString(R.string.train_learned));
            mLearnedLayout.setOnClickListener(null);
        } else {
            mLearnedLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.f2473d));
            mLearnedView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app,
                    R.drawable.learned_icon), null, null, null);
            mLearnedView.setText(PetStringUtil.getString(R.string.learned));
            mLearnedLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    trainLearned();
                    UmengStatistics.addStatisticEvent(40037018, 3L);
                }
            });
        }
    }


    /**
     * Both callers pass true, from onPostCreate and from the retry items of the loading model.
     */
    private void getArticleDetail(boolean needCache) {
        cancelController(mLastController);
        // Results go to the shared listener from getListener, which fills the adapter and the
        // title and bottom bar states.
        mLastController = RaiseController.getInstance().articleDetail(getLoginAccount(),
                needCache, mArticleId, getListener());
        registController(mLastController);
    }

    /**
     * 标记为已经学会
     */
    private void trainLearned() {
        // The view switches to learned before the request, which also removes the click listener
        // and blocks double taps; onError switches it back.
        setLearnedView(true);
        cancelController(mTrainLearnedController);
        mTrainLearnedController = RaiseController.getInstance().trainLearned(getLoginAccount(), mArticleId, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                // The experience dialog appears on any successful response; the Boolean result is
                // not checked.
                showExperienceDialog();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // The server's error detail is shown, then the bottom bar is restored so the user
                // can try again.
                ToastUtils.show(getApplicationContext(), error.getDetail());
                setLearnedView(false);
            }
        });
        registController(mTrainLearnedController);
    }


    /**
     * 文章的花币操作
     */
    private void articleCostCoin() {
        // A progress dialog is shown from onStart and dismissed on both success and error.
        cancelController(mCostCoinController);
        mCostCoinController = RaiseController.getInstance().articleCostCoin(getLoginAccount(), mArticleId, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                getDialogModule().dismissDialog();
                if (mRaiseArticleBean != null) {
                    // setWebModel removes the payment model first, so after paying the prompt is
                    // replaced by the article body without reloading the detail.
                    mTrainDetailAdapter.setWebModel(mRaiseArticleBean);
                }
                ToastUtils.show(getApplicationContext(), PetStringUtil.getString(R.string.pay_success_prompt));

            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                getDialogModule().dismissDialog();
                //零花币不够
                if (8001 == error.getCode()) {
                    // Error code 8001 opens the dialog that leads to CoinTasksActivity; any other
                    // code only shows its detail text.
                    showPayDialog();
                } else {
                    ToastUtils.show(getApplicationContext(), error.getDetail());
                }
            }
        });
        registController(mCostCoinController);
    }

    /**
     * 显示付费dialog
     */
    private void showPayDialog() {
        // Only the confirm button has a callback, which opens CoinTasksActivity; the cancel
        // callback is null.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.train_detail_pay_dialog_title),
                getString(R.string.train_detail_pay_dialog_sure),
                getString(R.string.train_detail_pay_dialog_cacle),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CoinTasksActivity.launch(getActivity());
                    }
                },
                null);
    }

    /**
     * 学习完的dialog
     */
    private void showExperienceDialog() {
        // Shown after a successful learned request; confirming runs the same path as the
        // experience button in the bottom bar.
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.train_detail_experience_dialog_title),
                getString(R.string.train_detail_experience_sure),
                getString(R.string.dialog_cancle_as_not),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        gotoShareExperience();
                    }
                },
                null);
    }

    /**
     * 执行文章的跳转链接，分享学习心得
     */
    private void gotoShareExperience() {
        // The article arrives asynchronously, so before the first load this does nothing.
        if (mRaiseArticleBean != null) {
            // The article's redirectUrl is handed to DraviDorCommandHandlers as a command to
            // execute.
            new DraviDorCommandHandlers(getActivity()).executeCommand(mRaiseArticleBean.redirectUrl);
        }
    }

    /**
     * 服务器接口返回的监听
     */
    private Listener<RaiseArticleBean> getListener() {
        // The cached and network callbacks run the same update steps, so a cached article is drawn
        // first and then overwritten by the fresh one.
        return new Listener<RaiseArticleBean>() {
            @Override
            public void onCacheComplete(Controller controller, RaiseArticleBean result) {
                // A null cached result is ignored, and so is any result arriving after
                // getActivity() returns null.
                if (getActivity() == null || result == null) {
                    return;
                }
                // The payment model is chosen only when the article is unpaid and costs coins; for
                // example costCoin 0 or a paid article goes straight to setWebModel.
                mRaiseArticleBean = result;
                //装载header数据
                mTrainDetailAdapter.setHeaderModel(result);
                //添加webView数据
                if (!result.isPay() && result.costCoin > 0) {
                    //添加花币model，前提是没有付费并且花币大于0
                    mTrainDetailAdapter.setPayModel(result);
                } else {
                    mTrainDetailAdapter.setWebModel(result);
                }
                //设置状态
                setLearnedView(result.isLearned());
                setCollectView(result.isCollect());
                // The title bar text is taken from the stored bean after it was replaced by this
                // result.
                setTitleBarView(mRaiseArticleBean.title);
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cached copy, the loading item is shown until onNext or onError arrives.
                mTrainDetailAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, RaiseArticleBean result) {
                if (getActivity() == null) {
                    return;
                }
                // The loading item is hidden even when the result is null, in which case the views
                // already drawn stay as they are.
                mTrainDetailAdapter.hideLoadingModel();
                if (result != null) {
                    // A network result replaces any cached bean, so later share, pay and
                    // experience actions use the fresh data.
                    mRaiseArticleBean = result;
                    //装载header数据
                    mTrainDetailAdapter.setHeaderModel(result);
                    //添加webView数据
                    if (!result.isPay() && result.costCoin > 0) {
                        //添加花币model，前提是没有付费并且花币大于0
                        mTrainDetailAdapter.setPayModel(result);
                    } else {
                        mTrainDetailAdapter.setWebModel(result);
                    }
                    //设置状态
                    setLearnedView(result.isLearned());
                    setCollectView(result.isCollect());
                    setTitleBarView(mRaiseArticleBean.title);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // Shows the failure item with the error detail; tapping it calls getArticleDetail
                // again through the adapter's LoadingModel.
                mTrainDetailAdapter.setupLoadFailure(error.getDetail());
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back arrow closes this screen directly through finish().
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                TrainDetailActivity.this.finish();
            }
        });
        // The share icon set here is later replaced by the layered icon in initPullZoomDirection;
        // the click listener remains.
        mTitleBar.setRightView(R.drawable.titlebar_share);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });
        mTitleBar.setRightImageViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The current state is passed, so setCollect treats true as "uncollect" and false
                // as "collect".
                setCollect(mCollect);
            }
        });
    }


    private void share() {
        // Sharing does nothing until the article has loaded.
        if (mRaiseArticleBean != null) {
            String title = mRaiseArticleBean.title;
            String content = mRaiseArticleBean.summary;
            String image = mRaiseArticleBean.image;

            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            // Every platform receives a web URL built from the same article id with its own
            // SHARE_FROM_ source constant; the in-app target also gets a link built from the
            // article and category ids.
            mThirdShareBuilder.setDravidorParams(title, content, image,
                    WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                    PetLinkConfig.getRaiseDetailLink(mRaiseArticleBean.articleId, mRaiseArticleBean.categoryId));

            mThirdShareBuilder.setWeiboParams(title,
                    WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_WEIBO), image);
            mThirdShareBuilder.setQQParams(title, content, image,
                    WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_QQ));
            // Qzone gets a single space as its first argument and WeChat Moments gets a single
            // space as its content, instead of the article summary.
            mThirdShareBuilder.setQzoneParams(" ", title, image,
                    WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, image,
                    WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title, " ", image,
                    WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(title,
                    WebUrlConfig.getRaiseArticleWebUrl(mRaiseArticleBean.articleId, WebUrlConfig.SHARE_FROM_FACEBOOK), image);
            mThirdShareBuilder.setType(4);
            mThirdShareBuilder.setTargetId(mRaiseArticleBean.articleId);
            mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
                @Override
                public void onShareComplete(int type) {
                    // Only completed shares are counted, with the platform type as the event
                    // value; errors are ignored.
                    UmengStatistics.addStatisticEvent(40037017, type);
                }

                @Override
                public void onShareError(int type) {

                }
            });
            ThirdSharePannel mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    /**
     * Stores the state in mCollect and rebuilds the two-layer collect icon, then registers its
     * layers with the decoration so the icon keeps blending as the list scrolls.
     */
    private void setCollectView(boolean collect) {
        this.mCollect = collect;

        Drawable right = ContextCompat.getDrawable(getContext(),
                collect ? R.drawable.titlebar_collected : R.drawable.titlebar_collect);
        Drawable rightInverse = ContextCompat.getDrawable(getContext(),
                collect ? R.drawable.titlebar_collected2 : R.drawable.titlebar_collect2);
        LayerDrawable rightFinal = new LayerDrawable(
                new Drawable[]{
                        right, rightInverse,
                });
        mTitleBar.setRightImageView(rightFinal);
        mZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightImageView(),
                right, rightInverse);
    }

    private void setTitleBarView(String title) {
        mTitleBar.setTitleView(title);
    }

    /**
     * For example, when nothing is collected, collect is false: the icon turns to collected at
     * once, the collect request is sent, and onError calls setCollectView(false) to restore it.
     */
    private void setCollect(final boolean collect) {
        setCollectView(!collect);

        cancelController(mLastCollectController);
        // True means the article is collected now, so cancelCollect is sent; both calls pass the
        // same type number and the article id.
        if (collect) {
            UmengStatistics.addStatisticEvent(40037018, 1L);
            mLastCollectController = UserController.getInstance().cancelCollect(getLoginAccount(),
                    8, mArticleId,
                    new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));

                            // The view is reverted to the state before the tap; on success it is
                            // left as already drawn.
                            setCollectView(collect);
                        }
                    });
        } else {
            UmengStatistics.addStatisticEvent(40037018, 5L);
            mLastCollectController = UserController.getInstance().collect(getLoginAccount(),
                    8, mArticleId,
                    new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                            setCollectView(collect);
                        }
                    });
        }
        // Both branches assign mLastCollectController, so a single register covers either request.
        registController(mLastCollectController);
    }


    /**
     * 训练详情的adapter
     */
    private class TrainDetailAdapter extends YCEpoxyAdapter {

        //头视图
        private TrainDetailHeadModel mHeaderModel;

        //webview
        private RaiseArticleWebModel mRaiseArticleWebModel;

        //支付
        private TrainDetailPayModel mTrainDetailPayModel;

        private PullZoomModel pullZoomModel;

        /**
         * The loading model's empty and failure items both retry the detail request with cache, so
         * tapping either reloads the article.
         */
        public TrainDetailAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    getArticleDetail(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getArticleDetail(true);
                }
            }, new LoadMoreModel());
        }

        @Override
        public void release() {
            super.release();
            if (mRaiseArticleWebModel != null) {
                mRaiseArticleWebModel.release();
            }
        }

        /**
         * 设置头视图
         */
        public void setHeaderModel(RaiseArticleBean bean) {

            // The pull-zoom model is created once, so its cover URL comes from the first bean
            // passed in; later calls do not change it.
            if (pullZoomModel == null) {
                pullZoomModel = new PullZoomModel() {
                    @Override
                    public void onBitmapUpdate(Bitmap bitmap, boolean isDefault) {
                        // A default bitmap is centered and a loaded cover is center-cropped, then
                        // the list is redrawn to show it.
                        mZoomDecoration.setImageBitmap(bitmap, isDefault ? PullZoomDecoration.ScaleType.CENTER :
                                PullZoomDecoration.ScaleType.CENTER_CROP);
                        mRecyclerView.invalidate();
                    }
                };
                pullZoomModel.setImageUrl(bean.coverImage);
                addHeaderModel(pullZoomModel);
            }

            // On later loads the existing header is set up again and notified instead of adding a
            // second header.
            if (mHeaderModel != null) {
                mHeaderModel.setup(bean);
                notifyModel(mHeaderModel);
            } else {
                mHeaderModel = new TrainDetailHeadModel(bean);
                // The header is added before setup; on the first call it is not notified, since it
                // is newly inserted.
                this.addHeaderModel(mHeaderModel);
                mHeaderModel.setup(bean);
            }
        }

        /**
         * 设置webView
         */
        private void setWebModel(RaiseArticleBean bean) {
            // The payment model is removed first so the prompt and the article body are not shown
            // together after a switch from unpaid to readable.
            if (mTrainDetailPayModel != null) {
                removeModel(mTrainDetailPayModel);
                mTrainDetailPayModel = null;
            }
            if (mRaiseArticleWebModel != null) {
                mRaiseArticleWebModel.setup(bean);
                notifyModel(mRaiseArticleWebModel);
            } else {
                // Created once; later beans call setup and notifyModel on the same instance.
                mRaiseArticleWebModel = new RaiseArticleWebModel(TrainDetailActivity.this.getActivity(), bean) {
                    @Override
                    protected String getModelFile() {
                        // Names the HTML template file that RaiseArticleWebModel renders the
                        // article into.
                        return "model_article.html";
                    }
                };
                mRaiseArticleWebModel.setLoadListener(new ArticleWebModel.ArticleDetailLoadingListener() {
                    @Override
                    public void onDataLoadComplete() {

                    }

                    @Override
                    public Controller onImageDownLoad(String localFileName, String url, Listener<File> listener) {
                        // Image downloads for the article body go through PictureController, and
                        // the controller is registered with this activity.
                        return TrainDetailActivity.this.registController(PictureController.getInstance()
                                .downloadPic(TrainDetailActivity.this.getLoginAccount(), url, listener));
                    }
                });
                addHeaderModel(mRaiseArticleWebModel);
            }
        }

        /**
         * 设置付费model
         */
        private void setPayModel(RaiseArticleBean bean) {
            // Any previous payment model is removed before a new one is built, so a reload keeps
            // at most one prompt.
            if (mTrainDetailPayModel != null) {
                removeModel(mTrainDetailPayModel);
                mTrainDetailPayModel = null;
            }
            mTrainDetailPayModel = new TrainDetailPayModel(bean) {
                @Override
                public void onClickPay() {
                    // Tapping pay starts the coin request; success swaps in the article body and
                    // error 8001 opens the coin dialog.
                    articleCostCoin();
                    UmengStatistics.addStatisticEvent(40037016);
                }
            };
            // Added with addItemModel, while the header, cover and web models use addHeaderModel.
            addItemModel(mTrainDetailPayModel);
        }

    }

}

/*
 * Shows the detail screen for one raise topic: it reads the topic id from the launching intent,
 * requests the topic through RaiseController, and turns the cached result and then the network
 * result into Epoxy models in a RecyclerView. The models are a header, one title per module with
 * that module's articles, and an ad block. The header's cover image drives a pull-zoom decoration
 * that fades the title bar text, background, shadow and icons as the list scrolls.
 * mRaiseTopicDetailBean holds the last result delivered; share() reads it, and so does the adapter
 * when it builds the ad block. The title bar must exist before the decoration is set up, and the
 * list is requested only after creation finishes.
 */
package callara.client.android.petstar.ui.raise.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseTopicModBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.RaiseTopicDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SampleAdModel;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.model.TitleTextModel;
import callara.client.android.petstar.ui.raise.topic.model.TopicDetailHeadModel;
import callara.client.android.petstar.ui.raise.topic.model.TopicDetailItemModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RaiseTopicDetailActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;

    private YCPullZoomDecoration mPullZoomDecoration;

    private TopicdDetailAdapter mTopicdDetailAdapter;

    /**
     * Holds the in-flight detail request so that a new request can cancel the old one before its
     * callbacks touch the adapter.
     */
    private Controller mLastGetListController;
    /**
     * Holds the in-flight cover download, cancelled the same way before a newer cover is fetched.
     */
    private Controller mDownLoadCoverController;
    /**
     * Last non-ignored result from the cache or the network. It is null until the first delivery,
     * and share() does nothing while it is null.
     */
    private RaiseTopicDetailBean mRaiseTopicDetailBean;
    /**
     * Created on the first share and reused for later shares; its parameters are set again each
     * time.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private long mTopicId;

    /**
     * A null activity is ignored. The id travels as the "topicId" extra that onSafeCreate reads
     * back.
     */
    public static void launch(Activity activity, long topicId) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, RaiseTopicDetailActivity.class)
                    .putExtra("topicId", topicId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_topic_detail);

        // Defaults to 0, so a missing extra and any non-positive id both finish the screen before
        // any view is set up.
        mTopicId = getIntent().getLongExtra("topicId", 0);
        if(mTopicId <= 0) {
            finish();
            return;
        }

        // Order matters: initPullZoomDecoration uses mTitleBar from initTitleBar and mRecyclerView
        // from initView.
        initTitleBar();
        initView();
        initPullZoomDecoration();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starts the first load with the cache flag set, which is the same call the retry items
        // make.
        getTopicDetail(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        // The adapter may be null because initView is skipped when the topic id is invalid.
        if (mTopicdDetailAdapter != null) {
            mTopicdDetailAdapter.release();
        }
    }

    private void getTopicDetail(boolean isFirstGetCache) {
        // Cancelling first leaves only one detail request delivering results to the shared adapter
        // and bean.
        cancelController(mLastGetListController);
        mLastGetListController = RaiseController.getInstance().topicDetail(getLoginAccount(),isFirstGetCache,
                mTopicId, getListener());
        registController(mLastGetListController);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, replacing the whole model list redraws without per-item
        // animations.
        mRecyclerView.setItemAnimator(null);

        mTopicdDetailAdapter = new TopicdDetailAdapter();
        mRecyclerView.setAdapter(mTopicdDetailAdapter);
    }

    private void initPullZoomDecoration() {
        // The decoration attaches to the item view with id head_layout, which the header model
        // provides. It is both a decoration, for drawing, and a touch listener, for the pull
        // gesture.
        mPullZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);
        mRecyclerView.addItemDecoration(mPullZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mPullZoomDecoration);

        // The Paint is created once and reused on every frame. The controller fills the cover
        // bounds with this translucent color in onDraw and draws nothing in onDrawOver.
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.c4B000000));
        mPullZoomDecoration.setDrawingController(new PullZoomDecoration.DrawingController() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state, Rect bounds) {
                canvas.drawRect(bounds, paint);
            }

            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state, Rect bounds) {

            }
        });

        // Registers the views that change as the header scrolls away: the title text, the title
        // bar background toward color vi, and the shadow view, which is registered with the extra
        // false flag.
        mPullZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
        mPullZoomDecoration.addViewBackgroundColorForGradient(mTitleBar,
                ContextCompat.getColor(getContext(), R.color.vi));
        mPullZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);
        // Stacks the two back icons in one LayerDrawable and hands the same two instances to the
        // decoration, so the gradient acts on the drawables the title bar actually shows.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable drawable2 = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        LayerDrawable ld = new LayerDrawable(new Drawable[] {drawable, drawable2});
        mTitleBar.setLeftView(ld);
        mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), drawable, drawable2);

        // Repeats the layered setup for the share icon. This replaces the moment_share_icon set in
        // initTitleBar, while the right-view click listener set there stays in place.
        drawable = ContextCompat.getDrawable(getContext(), R.drawable.titlebar_share);
        drawable2 = ContextCompat.getDrawable(getContext(), R.drawable.titlebar_share2);
        ld = new LayerDrawable(new Drawable[] {drawable, drawable2});
        mTitleBar.setRightView(ld);
        mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(), drawable, drawable2);
    }

    /**
     * Uses the ImageLoader disk cache file at once when it passes FileUtils.checkFile. Otherwise
     * it cancels any earlier download and fetches the picture, showing the default picture centred
     * while the download runs, then decoding the downloaded file through setCover.
     */
    private void setUpCover(String url) {
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if(!FileUtils.checkFile(file)) {
            cancelController(mDownLoadCoverController);
            mDownLoadCoverController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(),
                    url, new Listener<File>() {
                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_pic_l);
                            mPullZoomDecoration.setImageBitmap(bitmap, PullZoomDecoration.ScaleType.CENTER);
                        }

                        @Override
                        public void onNext(Controller controller, File result) {
                            super.onNext(controller, result);
                            setCover(result);
                        }
                    });
            registController(mDownLoadCoverController);
        } else {
            setCover(file);
        }
    }

    /**
     * Errors while decoding or applying the bitmap are reported under the "PullZoomModel" tag
     * instead of being thrown, so a bad cover file leaves the list usable.
     */
    private void setCover(File file) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            mPullZoomDecoration.setImageBitmap(bitmap);
        } catch (Exception e){
            ExceptionLogUtils.postCatchedException("PullZoomModel", new ClientException(e).getDetail());
        }
    }

    /**
     * The cache callbacks fire first; onNext then delivers the network result, which goes through
     * the same title, header, cover and module steps.
     */
    private Listener<RaiseTopicDetailBean> getListener() {
        return new Listener<RaiseTopicDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, RaiseTopicDetailBean result) {
                // Cached data is skipped entirely when it is null or when the activity is gone.
                if(getActivity() == null || result == null) {
                    return;
                }
                mRaiseTopicDetailBean = result;
                setTitle(result.title);

                // The header model and the cover are only set when a cover image URL exists, so a
                // topic without one shows modules without a header.
                if (!TextUtils.isEmpty(result.coverImage)) {
                    mTopicdDetailAdapter.setupHeader(result);
                    setUpCover(result.coverImage);
                }

                if (result.mods != null){
                    // Hands the modules to addTopicModels, which replaces all item models. A later
                    // network result therefore overwrites the cached list instead of appending to
                    // it.
                    mTopicdDetailAdapter.addTopicModels(result.mods);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no usable cache, a loading item is shown until the network result or an
                // error arrives.
                mTopicdDetailAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, RaiseTopicDetailBean result) {
                if (getActivity() == null) {
                    return;
                }
                mRaiseTopicDetailBean = result;
                // The loading item is removed before content is added, even when the result is
                // null.
                mTopicdDetailAdapter.hideLoadingModel();
                if(result != null) {
                    setTitle(result.title);

                    if(!TextUtils.isEmpty(result.coverImage)) {
                        setUpCover(result.coverImage);
                        mTopicdDetailAdapter.setupHeader(result);
                    }

                    if (result.mods != null){
                        mTopicdDetailAdapter.addTopicModels(result.mods);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Runs after loading finishes. If no item model was added, because the result was
                // null or had no modules, an empty-state item replaces the list, and clicking it
                // retries.
                if (!mTopicdDetailAdapter.hasItemModel()) {
                    mTopicdDetailAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }

                // A failure item is shown only when nothing is on screen yet, using the error
                // detail or a fallback string. When cached content is already visible, the error
                // only appears as a toast.
                if (!mTopicdDetailAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mTopicdDetailAdapter.setupLoadFailure(error.getDetail());
                    } else {
                        mTopicdDetailAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();

        // OnNotFastClickListener guards both title bar buttons against fast repeated clicks.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
               finish();
            }
        });
        // This icon is replaced by the layered share icon in initPullZoomDecoration.
        mTitleBar.setRightView(R.drawable.moment_share_icon);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                share();
            }
        });
    }

    private void setTitle(String title) {
        mTitleBar.setTitleView(title);
    }

    /**
     * Builds one share panel from the current bean. Each platform receives the topic web URL built
     * with its own SHARE_FROM constant, and the in-app link goes to the Dravidor target. Tapping
     * before any data has arrived does nothing.
     */
    private void share() {
        if(mRaiseTopicDetailBean != null) {
            String shareTitle = mRaiseTopicDetailBean.title;
            String shareConent = mRaiseTopicDetailBean.summary;
            String shareImage = mRaiseTopicDetailBean.coverImage;

            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }

            mThirdShareBuilder.setDravidorParams(shareTitle, shareConent, shareImage,
                    WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId, WebUrlConfig.SHARE_FROM_DRAVIDOR),
                    PetLinkConfig.getRaiseTopicDetailLink(mRaiseTopicDetailBean.topicId));
            mThirdShareBuilder.setWeiboParams(shareTitle, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId, WebUrlConfig.SHARE_FROM_WEIBO), shareImage);
            mThirdShareBuilder.setQQParams(shareTitle, shareConent, shareImage, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", shareTitle, shareImage, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(shareTitle, shareConent, shareImage, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId, WebUrlConfig.SHARE_FROM_WECHAT),4);
            mThirdShareBuilder.setWechatMomentsParams(shareTitle, " ", shareImage, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),4);
            mThirdShareBuilder.setFacebookParams(shareTitle, WebUrlConfig.getRaiseTopicDetailWebUrl(mRaiseTopicDetailBean.topicId, WebUrlConfig.SHARE_FROM_FACEBOOK), shareImage);
            mThirdShareBuilder.setType(4);
            mThirdShareBuilder.setTargetId(mRaiseTopicDetailBean.topicId);

            mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
                @Override
                public void onShareComplete(int position) {
                    // Records a statistics event with the position of the chosen share target;
                    // share errors are not recorded.
                    UmengStatistics.addStatisticEvent(40037022, position);
                }

                @Override
                public void onShareError(int position) {

                }
            });
            ThirdSharePannel mThirdSharePannel =  mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    /**
     * The Epoxy adapter for this screen. The LoadingModel passed to the base class serves as the
     * empty and failure item, and the header model is kept so that later results update it in
     * place.
     */
    private class TopicdDetailAdapter extends YCEpoxyAdapter {
        private TopicDetailHeadModel mHeaderModel;

        public TopicdDetailAdapter() {
            // Clicking the empty or failure item restarts the detail request through
            // getTopicDetail.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    getTopicDetail(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getTopicDetail(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * When a header already exists, it is updated and re-bound instead of added again. This
         * keeps the network result from adding a second header after the cached one.
         */
        public void setupHeader(RaiseTopicDetailBean detailBean) {
            if(hasHeaderModel() && mHeaderModel != null) {
                mHeaderModel.setup(detailBean);
                notifyModel(mHeaderModel);
                return;
            }

            mHeaderModel = new TopicDetailHeadModel(detailBean);
            addHeaderModel(mHeaderModel);
            mHeaderModel.setup(detailBean);
        }

        private void addTopicModels(List<RaiseTopicModBean> modBeans){
            // A null or empty module list returns early, so the models already shown stay
            // untouched.
            if (modBeans == null || modBeans.isEmpty()){
                return;
            }

            List<EpoxyModel<?>> models = new ArrayList<EpoxyModel<?>>();
            // For each module this adds a title model followed by that module's article models.
            // After the first module only, it also adds the ad block.
            for (int j = 0; j < modBeans.size(); j++){
                final int index = j;
                RaiseTopicModBean modBean = modBeans.get(j);

                TitleTextModel titleTextModel = new TitleTextModel(modBean.modName) {
                    @Override
                    public boolean isShowLineView() {
                        // Only the first title hides its divider line. With modules A and B, A's
                        // title has no line and B's title shows one.
                        return index == 0? false : true;
                    }
                };
                models.add(titleTextModel);

                if (modBean.articles != null && !modBean.articles.isEmpty()){
                    for (final RaiseArticleBean articleBean : modBean.articles){
                        TopicDetailItemModel model = new TopicDetailItemModel(articleBean);
                        model.setOnItemClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View view) {
                                // Clicking an article opens its detail screen by articleId and
                                // records a statistics event.
                                RaiseArticleDetailActivity.launch(getActivity(),articleBean.articleId);
                                UmengStatistics.addStatisticEvent(40037021);
                            }
                        });
                        models.add(model);
                    }
                }

                // the ad block goes right after the first module
                if (j == 0 && mRaiseTopicDetailBean != null
                        && mRaiseTopicDetailBean.ads != null
                        && !mRaiseTopicDetailBean.ads.isEmpty()){

                    // The ad block reads ads from mRaiseTopicDetailBean, which the listener
                    // assigns before calling addTopicModels.
                    SampleAdModel mAdModel = new SampleAdModel(mRaiseTopicDetailBean.ads){
                        @Override
                        public void onClickItem(AdBean adBean) {
                            // openType 1 opens redirectUrl in the in-app web view with the ad's
                            // content, 2 passes redirectUrl to the command handler, and 3 opens it
                            // externally. Any other type does nothing, but the click statistic is
                            // still recorded for every non-null ad.
                            if (adBean != null){
                                if (adBean.openType == 1){
                                    PublicWebViewActivity.launch(getActivity(),adBean.redirectUrl,adBean.content);
                                }else if (adBean.openType == 2){

                                    new DraviDorCommandHandlers(getActivity()).executeCommand(adBean.redirectUrl);
                                }else if (adBean.openType == 3){

                                    PublicWebViewActivity.launchExternal(getActivity(),adBean.redirectUrl);
                                }

                                UmengStatistics.addStatisticEvent(40137001);
                            }
                        }
                    };
                    models.add(mAdModel);
                }
            }

            // The whole list is swapped in a single call, which is why each delivery rebuilds
            // every module instead of adding to the previous models.
            replaceItemModels(models);
        }
    }
}

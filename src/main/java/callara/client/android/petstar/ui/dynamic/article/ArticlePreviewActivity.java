/*
 * Shows a read-only preview of an ArticleBean passed in the intent, laid out like a moment post:
 * an optional pull-to-zoom cover image, the author row, the title and summary, and the HTML body.
 * onSafeCreate reads the extra, builds the title bar and then the list, and only after that
 * creates PostReviewAdapter and feeds it the bean. One YCPullZoomDecoration is shared by both
 * stages: initView registers title-bar views with it, and the cover model later pushes the loaded
 * bitmap into it. The hasDoneButton extra decides whether a Done button exists and whether the
 * activity can report RESULT_OK.
 */
package callara.client.android.petstar.ui.dynamic.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleInfoModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.MomentsArticleWebModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MomentPostDetailTitleModel;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.raise.article.model.ArticleWebModel;
import callara.client.android.petstar.ui.raise.model.PullZoomModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.io.File;

/**
 * 预览文章
 *
 */
public class ArticlePreviewActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;

    /**
     * Created in initView and used later from the cover model's bitmap callback, so initView must
     * run before addOrUpdateDetailBean.
     */
    private YCPullZoomDecoration mPullZoomDecoration;

    /**
     * Opens the preview with a Done button. The caller receives RESULT_OK in onActivityResult only
     * when Done is tapped; leaving any other way gives Android's default RESULT_CANCELED. A null
     * activity makes this a no-op.
     */
    public static void launchForResult(Activity activity, ArticleBean articleBean, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ArticlePreviewActivity.class).putExtra("article", articleBean).putExtra("hasDoneButton",true), requestCode);
        }
    }

    /**
     * Opens the preview without a Done button and without expecting a result; does nothing for a
     * null activity.
     */
    public static void launch(Activity activity, ArticleBean articleBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ArticlePreviewActivity.class).putExtra("article", articleBean).putExtra("hasDoneButton",false));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The bean travels as a Serializable extra under the key "article". A missing extra ends
        // the screen before any layout is set, so the code after this point can treat the bean as
        // non-null.
        ArticleBean articleBean = (ArticleBean) getIntent().getSerializableExtra("article");
        if (articleBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_article_preview);
        // initTitleBar has to come first, because initView registers mTitleBar and its left, right
        // and title views with the zoom decoration.
        initTitleBar();
        initView();
        // The adapter is built after initView because its cover model calls into
        // mPullZoomDecoration and mRecyclerView.
        PostReviewAdapter postReviewAdapter = new PostReviewAdapter();
        mRecyclerView.setAdapter(postReviewAdapter);
        postReviewAdapter.addOrUpdateDetailBean(articleBean);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.article_detail));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The right view is created only when the screen was opened through launchForResult;
        // initView checks the same extra before it uses getRightView.
        if (getIntent().getBooleanExtra("hasDoneButton",false)){
            mTitleBar.setRightView("完成");
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // This is the only path that sets RESULT_OK; the back arrow finishes without
                    // setting a result.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setHasFixedSize(true);
        mPullZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);

        mPullZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(), R.color.vi));
        Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable drawableLeftClear = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        // The back icon is a two-layer drawable made of the normal variant and the clear variant.
        // Both layers are then passed to the decoration together with the title bar's left view.
        LayerDrawable leftDrawable = new LayerDrawable(new Drawable[]{drawableLeft, drawableLeftClear});
        mTitleBar.setLeftView(leftDrawable);
        mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), drawableLeft, drawableLeftClear);

        if (getIntent().getBooleanExtra("hasDoneButton",false)) {
            Drawable rightBgDrawable = ContextCompat.getDrawable(getContext(), R.drawable.corners_1a000000_26dp_bg);
            mTitleBar.setRightViewBackground(rightBgDrawable);
            // The Done background is registered with a null second drawable, whereas the back icon
            // is registered with two.
            mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getRightView(), rightBgDrawable, null);
        }
        mPullZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
        mPullZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);

        // The same object is added as an item decoration and as an item touch listener, so it
        // draws on the list and also sees the list's touch events.
        mRecyclerView.addItemDecoration(mPullZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mPullZoomDecoration);
    }


    /**
     * Builds the rows in a fixed order: the cover header (only when the article has images), the
     * title-and-author header, the title-and-summary header, and the web body as the only item
     * model. Each model is created on the first call; on later calls it is set up again and
     * refreshed through notifyModel.
     */
    private class PostReviewAdapter extends YCEpoxyAdapter {

        private MomentPostDetailTitleModel titleModel;
        private ArticleInfoModel articleInfoModel;
        private PullZoomModel pullZoomModel;
        private MomentsArticleWebModel articleWebModel;

        private PostReviewAdapter() {
            // Passes a LoadingModel and a LoadMoreModel to the base adapter.
            super(new LoadingModel(), new LoadMoreModel());
        }

        private void addOrUpdateDetailBean(ArticleBean mDetailBean) {
            // Wraps the article in a new MomentPostBean whose author is the logged-in account and
            // whose creation time is now. The title row therefore shows the preview as if the
            // current user had posted it at this moment.
            MomentPostBean momentPostBean = new MomentPostBean();
            momentPostBean.article = mDetailBean;
            momentPostBean.user = getLoginAccount().makeUserBean();
            momentPostBean.createTime = System.currentTimeMillis();
            // The cover header uses the first image and is created at most once. A later call
            // neither changes its URL nor removes it, and an article without images gets no cover.
            if (mDetailBean != null && mDetailBean.imageUrls != null && !mDetailBean.imageUrls.isEmpty()) {
                ImageUrlBean imageUrlBean = mDetailBean.imageUrls.get(0);
                if (pullZoomModel == null) {
                    pullZoomModel = new PullZoomModel() {
                        @Override
                        public void onBitmapUpdate(Bitmap bitmap, boolean isDefaultImage) {
                            // The default placeholder is centred and a real image is
                            // centre-cropped. invalidate makes the list redraw so the decoration
                            // shows the new bitmap.
                            mPullZoomDecoration.setImageBitmap(bitmap, isDefaultImage ? PullZoomDecoration.ScaleType.CENTER : PullZoomDecoration.ScaleType.CENTER_CROP);
                            mRecyclerView.invalidate();
                        }
                    };
                    pullZoomModel.setImageUrl(imageUrlBean.image);
                    addHeaderModel(pullZoomModel);
                }
            }
            if (titleModel == null) {
                // The three click callbacks do nothing here, and isShowContent returns false for
                // this row.
                titleModel = new MomentPostDetailTitleModel(momentPostBean) {
                    @Override
                    public void onClickTitleView(MomentPostBean momentPostBean) {

                    }

                    @Override
                    public void onClickAttention(MomentPostBean momentPostBean) {

                    }

                    @Override
                    public void onClickTopicLink(TopicBean topicLinkBean) {

                    }

                    @Override
                    public boolean isShowContent() {
                        return false;
                    }
                };
                addHeaderModel(titleModel);
            } else {
                titleModel.setup(momentPostBean);
                notifyModel(titleModel);
            }
            if (articleInfoModel == null) {
                articleInfoModel = new ArticleInfoModel(mDetailBean);
                addHeaderModel(articleInfoModel);
            } else {
                articleInfoModel.setup(mDetailBean);
                notifyModel(articleInfoModel);
            }
            if (articleWebModel == null) {
                articleWebModel = new MomentsArticleWebModel(getActivity(), mDetailBean);
                // Image downloads requested by the web model go through PictureController under
                // the logged-in account. Each returned Controller is passed to registController
                // before it is handed back to the model; onDataLoadComplete does nothing.
                articleWebModel.setLoadListener(new ArticleWebModel.ArticleDetailLoadingListener() {
                    @Override
                    public void onDataLoadComplete() {

                    }

                    @Override
                    public Controller onImageDownLoad(String callbackName, String url, Listener<File> listener) {
                        Controller controller = PictureController.getInstance().downloadPic(getLoginAccount(), url, listener);
                        registController(controller);
                        return controller;
                    }
                });
                addItemModel(articleWebModel);
            } else {
                articleWebModel.setup(mDetailBean);
                notifyModel(articleWebModel);
            }

        }
    }

}

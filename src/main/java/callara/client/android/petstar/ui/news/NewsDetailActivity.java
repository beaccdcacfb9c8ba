/*
 * Shows one news article. onSafeCreate reads newsId from the intent, finds the views and marks the
 * article read, and onSafePostCreate starts the request from loadDetail. Each cached or fresh
 * result goes through showDetail, which rebuilds the title, info line, HTML body and picture list.
 * Subclasses change the page through getTitleString and loadDetail, and can read mDetailInfoBean,
 * the last article shown.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

/**
 * A text news article: title, author, source and time, the body (HTML) and its pictures. The
 * article is marked read when it opens.
 */
public class NewsDetailActivity extends NewsBaseActivity {

    /**
     * Taken from the newsId extra; 0 when the extra is missing.
     */
    protected long mNewsId;
    private TextView mTitleView;
    private TextView mInfoView;
    private TextView mBodyView;
    private LinearLayout mImagesLayout;
    /**
     * Null until the first non-null result reaches showDetail.
     */
    protected NewsDetailInfoBean mDetailInfoBean;

    public static void launch(Activity activity, long newsId, boolean isLaunchFromRecommend) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewsDetailActivity.class).putExtra("newsId", newsId)
                    .putExtra("isLaunchFromRecommend", isLaunchFromRecommend));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Read here so the read mark below and the later loadDetail request both use it.
        mNewsId = getIntent().getLongExtra("newsId", 0);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // getTitleString is called during creation, so an override must not rely on data loaded
        // later.
        titleBar.setTitleView(getTitleString());
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleView = (TextView) findViewById(R.id.title);
        mInfoView = (TextView) findViewById(R.id.info);
        mBodyView = (TextView) findViewById(R.id.body);
        mImagesLayout = (LinearLayout) findViewById(R.id.images_layout);
        // The article is marked read on opening, whether or not the load later succeeds.
        NewsController.addReadNews(mNewsId);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The cached copy and the network result both go through showDetail, so the page may fill
        // twice, first from cache.
        registController(loadDetail(new Listener<NewsDetailInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, NewsDetailInfoBean result) {
                showDetail(result);
            }

            @Override
            public void onNext(Controller controller, NewsDetailInfoBean result) {
                showDetail(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // An error shows its detail as a toast; anything a cached result already showed
                // stays on screen.
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    protected String getTitleString() {
        return PetStringUtil.getString(R.string.news_detail_title);
    }

    /**
     * The request behind the page; study pages ask the school source instead.
     */
    protected Controller loadDetail(Listener<NewsDetailInfoBean> listener) {
        return NewsController.getInstance().getNewsInfo(getLoginAccount(), true, mNewsId, listener);
    }

    protected void showDetail(NewsDetailInfoBean bean) {
        // A null result leaves the page and mDetailInfoBean as they were.
        if (bean == null) {
            return;
        }
        mDetailInfoBean = bean;
        mTitleView.setText(bean.title);
        // Parts are joined with two spaces and trimmed. Author "A", no source and publishTime 0
        // give "A" with no trailing spaces. A publishTime of 0 or less adds no date.
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(bean.author)) {
            info.append(bean.author).append("  ");
        }
        if (!TextUtils.isEmpty(bean.source)) {
            info.append(bean.source).append("  ");
        }
        if (bean.publishTime > 0) {
            info.append(PetTimeUtils.timeFormat7(bean.publishTime));
        }
        mInfoView.setText(info.toString().trim());
        // An empty body falls back to summary; when both are empty the text is set to "" rather
        // than parsing a missing value.
        String body = TextUtils.isEmpty(bean.body) ? bean.summary : bean.body;
        mBodyView.setText(TextUtils.isEmpty(body) ? "" : Html.fromHtml(body));
        // Cleared first so a second result, cache then network, does not add the pictures twice.
        mImagesLayout.removeAllViews();
        if (bean.images != null) {
            // Each picture gets full width and a fixed 200 dp height, converted to pixels once for
            // all of them.
            int height = ScreenUtils.dp2px(getContext(), 200);
            for (WebImageBean image : bean.images) {
                // Null entries and pictures without a src are skipped.
                if (image == null || TextUtils.isEmpty(image.src)) {
                    continue;
                }
                FrescoImageView imageView = new FrescoImageView(getContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                imageView.setImageURI(image.src);
                mImagesLayout.addView(imageView);
            }
        }
    }
}

/*
 * Shows a two-column list of news entries, loaded through NewsController with a banner header
 * above them. PetstarListActivity drives the loading: onSafePostCreate starts it, getController
 * supplies each request, and getModel turns every NewsBean into a MagazineModel. The header model
 * is built from the banners of the current result when a model list starts, then only updated on
 * later rebuilds, and it is released with the activity. Tapping an entry sends a report request,
 * opens the entry's redirect URL full screen and marks it read.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.airbnb.epoxy.EpoxyAdapter;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.PetstarListActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MagazineHeadModel;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.MagazineModel;
import callara.client.android.petstar.ui.webview.PublicWebViewFullScreenActivity;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

/**
 * 宠星杂志
 */

public class MagazineListActivity extends PetstarListActivity<NewsBean, NewsCateNewsBean> {

    /**
     * Set on the first header build and added to the adapter once; later rebuilds only call
     * update, so the header never appears twice.
     */
    private MagazineHeadModel mHeaderModel;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MagazineListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initTitleBar();

        // The adapter's span count must be set to the same 2 columns so its span-size lookup gives
        // sizes that fit this grid; if there is no adapter, the layout manager is never set.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        EpoxyAdapter epoxyAdapter = getEpoxyAdapter();
        if (epoxyAdapter != null) {
            getEpoxyAdapter().setSpanCount(2);
            layoutManager.setSpanSizeLookup(getEpoxyAdapter().getSpanSizeLookup());
            mRecyclerView.setLayoutManager(layoutManager);
        }
        // The two spacings are 24dp and 34dp, converted to pixels for the current screen.
        mRecyclerView.addItemDecoration(new YCDecoration(ScreenUtils.dp2px(getContext(), 24),
                ScreenUtils.dp2px(getContext(), 34), true, false));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_magazine_list;
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitleView(getString(R.string.magazine));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected boolean usePageNo() {
        // With page numbers off, getController passes pageNextNo to the request and ignores
        // pageNum.
        return false;
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load starts only after onSafeCreate has set up the layout manager and
        // decoration.
        readyLoadList();
    }

    private void initHeadModel(List<NewsCateBannerBean> listBean) {
        if (mHeaderModel == null) {
            mHeaderModel = new MagazineHeadModel(listBean) {
                @Override
                protected Activity getActivity() {
                    return MagazineListActivity.this;
                }
            };
            getEpoxyAdapter().addHeaderModel(mHeaderModel);
        } else {
            mHeaderModel.update(listBean);
        }
    }

    @Override
    public void getModel(List<EpoxyModel<?>> modelList, final NewsBean bean) {
        // An empty model list means this is the first entry of a rebuild, so the header is created
        // or refreshed exactly once per rebuild, from the banners of the latest result.
        if (modelList.size() == 0) {
            initHeadModel(getResultData().banners);
        }

        final MagazineModel magazineModel = new MagazineModel(bean);
        magazineModel.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The report request is registered with the activity like its other controllers,
                // and it runs before the web page opens.
                registController(NewsController.getInstance().getStudySchoolInfo(getLoginAccount(), true, bean.newsId, 5, null));
                PublicWebViewFullScreenActivity.launch(getActivity(), bean.redirectUrl, "");
                // Marking the bean itself keeps the read state when models are rebuilt from the
                // same beans, and updateReadState refreshes the visible item at once.
                bean.isRead = true;
                magazineModel.updateReadState();
            }
        });
        modelList.add(magazineModel);
    }

    @Override
    protected Controller getController(Listener<NewsCateNewsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
        return NewsController.getInstance().getNewsCateNews(getLoginAccount(), needCache, true, 45, pageNextNo, pageSize, listener);
    }

    @Override
    protected void onSafeRelease() {
        // The header is released after the base class releases its own resources; it may be null
        // if no list was ever built.
        super.onSafeRelease();
        if (mHeaderModel != null) {
            mHeaderModel.release();
        }
    }
}

/*
 * Header list item whose fixed layout holds a loading view above a container for the subclass's
 * own content. onBindViews inflates the subclass layout into that container before the superclass
 * binds views, so subclass lookups find its views. onSetViews sizes the loading view from
 * getLoadingViewHeight in dp. The setLoading, setLoadedFailed and setNoDataView methods switch the
 * loading view between its states and do nothing before onBindViews has run.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.utils.ScreenUtils;

/**
 * 通用的带有加载视图的头部项.
 */
public abstract class WithLoadingViewHeadItem extends AdapterHeadItem {
    /**
     * Null until onBindViews runs; the public state setters check for this.
     */
    private LoadingView mHeadLoadingView;

    @Override
    public final int getLayoutResId() {
        return R.layout.with_loadingview_head_item;
    }

    public LoadingView getLoadingView() {
        return mHeadLoadingView;
    }

    @Override
    public void onBindViews(View root) {
        mHeadLoadingView = (LoadingView) root.findViewById(R.id.head_loading_view);
        // The content layout is attached to the container (attachToRoot true) before
        // super.onBindViews so subclasses can look up its views.
        LayoutInflater.from(root.getContext()).inflate(getContentLayoutResId(), (ViewGroup) root.findViewById(R.id.with_loadingview_head_item_content_layout), true);
        super.onBindViews(root);
    }

    @Override
    public void onSetViews() {
        ViewGroup.LayoutParams layoutParams = mHeadLoadingView.getLayoutParams();
        // getLoadingViewHeight is in dp; for example 200 dp becomes 600 px at density 3.
        layoutParams.height = ScreenUtils.dp2px(mHeadLoadingView.getContext(),getLoadingViewHeight());
        mHeadLoadingView.setLayoutParams(layoutParams);
        mHeadLoadingView.setProgressLoadingStyle(true);
        super.onSetViews();
    }

    public WithLoadingViewHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public WithLoadingViewHeadItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    /**
     * false hides the view with GONE, so it takes no space in the header.
     */
    public final void setLoading(boolean loading) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            mHeadLoadingView.setLoading(loading);
        }
    }

    public final void setLoading(String loadingText) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoading(loadingText);
        }
    }

    public final void setLoadedFailed(String failedText) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoadFailVisible(failedText);
            // A new listener is set on each call; tapping the failure view calls
            // onClickLoadFailView, for example so a subclass can retry.
            mHeadLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    onClickLoadFailView();
                }
            });
        }
    }

    /**
     * Uses the default no-data picture; the overload below takes a picture resource of the
     * caller's choice.
     */
    public final void setNoDataView(String tip) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(R.drawable.no_data_icon);
            mHeadLoadingView.setNoDataVisible(tip);
        }
    }

    public final void setNoDataView(String tip, int imgRes) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(imgRes);
            mHeadLoadingView.setNoDataVisible(tip);
        }
    }

    public abstract int getContentLayoutResId();

    public abstract int getLoadingViewHeight();

    public abstract void onClickLoadFailView();
}

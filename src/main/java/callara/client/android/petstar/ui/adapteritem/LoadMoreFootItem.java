/*
 * A RecyclerView footer that shows a progress wheel next to a loading text. onBindViews looks up
 * the views, onSetViews sets them up once, and onUpdateViews changes nothing. So the footer looks
 * the same on every bind.
 */
package callara.client.android.petstar.ui.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.ScreenUtils;

public class LoadMoreFootItem extends AdapterFootItem {
    private TextView mLoadMoreTitle;
    private ProgressWheel mProgressWheel;
    /**
     * Holds the whole footer view and is protected so subclasses can show, hide or resize it.
     */
    protected View mLoadingMoreView;

    public LoadMoreFootItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.load_more_layout;
    }

    @Override
    public void onBindViews(View rootView) {
        mLoadingMoreView = rootView;
        mLoadMoreTitle = (TextView) rootView.findViewById(R.id.load_more_title);
        mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel);
    }

    @Override
    public void onSetViews() {
        // A zero color makes the footer transparent, and it is made non-clickable so a tap on it
        // does nothing.
        root.setBackgroundColor(0);
        root.setClickable(false);
        // The wheel bar width is set to 2 dp, converted to pixels with the application context.
        mProgressWheel.setBarWidth(ScreenUtils.dp2px(BaseApplication.app, 2.0F));
        mLoadMoreTitle.setText(PetStringUtil.getString(R.string.pet_text_564));
        // Both views are made visible here, and no code in this class hides them again.
        mLoadMoreTitle.setVisibility(View.VISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUpdateViews() {
        // nothing
    }
}

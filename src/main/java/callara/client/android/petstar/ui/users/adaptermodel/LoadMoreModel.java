/*
 * Describes a full-width list footer that shows either a progress row or a no-more-items row, each
 * with a title, chosen by a status code. A caller picks a state with setupLoadMore or
 * setupNotHasMore. bind then copies that state onto the views that LoadingHolder looks up and
 * styles once. Any status other than 3 or 4, including the initial -1, hides both rows. The row
 * height is set again on each bind from the same state.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class LoadMoreModel extends YCEpoxyModelWithHolder<LoadMoreModel.LoadingHolder>{
    
    private String title;
    
    /**
     * Starts at -1 so a model bound before any setup method shows neither row; the setup methods
     * set 3 for load-more and 4 for no-more.
     */
    private int status = -1;

    private boolean fullParent;
    
    /**
     * Returning the whole span count makes this footer take a full row in a grid, whatever the
     * column count.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }
    
    @Override
    protected LoadMoreModel.LoadingHolder createNewHolder() {
        return new LoadingHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.load_more_model_view;
    }

    @Override
    public void bind(LoadMoreModel.LoadingHolder holder) {
        // A null or empty title falls back to a string resource, so passing an empty string
        // behaves like calling the no-argument setup method.
        if (status == 3) {
            holder.loadMoreLayout.setVisibility(View.VISIBLE);
            holder.loadNotHasMoreLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(title)) {
                holder.loadMoreTitle.setText(title);
            } else {
                holder.loadMoreTitle.setText(PetStringUtil.getString(R.string.pet_text_564));
            }
        } else if (status == 4) {
            holder.loadMoreLayout.setVisibility(View.GONE);
            holder.loadNotHasMoreLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                holder.loadNotHasMoreTitle.setText(title);
            } else {
                holder.loadNotHasMoreTitle.setText(PetStringUtil.getString(R.string.pet_text_751));
            }
        } else {
            holder.loadMoreLayout.setVisibility(View.GONE);
            holder.loadNotHasMoreLayout.setVisibility(View.GONE);
        }

        // Height is rewritten on every bind because the holder may be reused from a model in
        // another state. The 64 is in dp, scaled by screen density and truncated: 64 * 2.0 gives
        // 128 px and 64 * 1.5 gives 96 px. No-more rows wrap their content instead.
        ViewGroup.LayoutParams layoutParams = holder.layout.getLayoutParams();
        if (layoutParams != null) {
            if (fullParent) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (status == 4) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = (int) (64 * holder.layout.getResources().getDisplayMetrics().density);
            }
            holder.layout.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    public void unbind(LoadingHolder holder) {
    }
    
    /**
     * Each setup method resets all three fields, so no title or height choice carries over from an
     * earlier state; changes appear only once bind runs again.
     */
    public void setupLoadMore() {
        this.fullParent = false;
        this.status = 3;
        this.title = null;
    }

    public void setupLoadMore(String loadMoreTitle) {
        this.fullParent = false;
        this.status = 3;
        this.title = loadMoreTitle;
    }

    public void setupNotHasMore() {
        this.fullParent = false;
        this.status = 4;
        this.title = null;
    }

    public void setupNotHasMore(String loadNotHasMoreTitle) {
        this.fullParent = false;
        this.status = 4;
        this.title = loadNotHasMoreTitle;
    }

    class LoadingHolder extends YCEpoxyHolder {

        FrameLayout layout;

        LinearLayout loadMoreLayout;
        
        TextView loadMoreTitle;

        LinearLayout loadNotHasMoreLayout;

        TextView loadNotHasMoreTitle;

        ProgressWheel mProgressWheel;

        /**
         * Runs once per holder, so the 2 dp bar width and the custom typeface set here stay the
         * same across rebinds, and bind only changes visibility, text and height.
         */
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            layout = (FrameLayout) itemView.findViewById(R.id.layout);

            loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.load_more_layout);

            mProgressWheel = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);
            mProgressWheel.setBarWidth(ScreenUtils.dp2px(itemView.getContext(), 2));

            loadMoreTitle = (TextView) itemView.findViewById(R.id.load_more_title);
            
            loadNotHasMoreLayout = (LinearLayout) itemView.findViewById(R.id.load_not_has_more_layout);

            loadNotHasMoreTitle = (TextView) itemView.findViewById(R.id.load_not_has_more_title);
            
            final Typeface typeFace = Helper.getCustomTypeface(itemView.getContext());
            loadMoreTitle.setTypeface(typeFace);
            loadNotHasMoreTitle.setTypeface(typeFace);
        }
    }
}

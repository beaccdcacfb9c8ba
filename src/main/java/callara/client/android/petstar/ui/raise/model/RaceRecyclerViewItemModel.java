/*
 * Binds one label in a horizontal header list. The label text is tinted with a highlight color
 * when it is the current item, and the item's width is set so that up to six items share the
 * screen width.
 */
package callara.client.android.petstar.ui.raise.model;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.utils.ScreenUtils;

public class RaceRecyclerViewItemModel extends YCEpoxyModelWithHolder<RaceRecyclerViewItemModel.InnerHolder> {

    /**
     * Label text. When it is null, bind leaves the views untouched.
     */
    public String model;
    public boolean isCrrentPosition;
    /**
     * Total number of items in the list. bind divides the screen width by it, so it is expected to
     * be positive.
     */
    public int count;

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.raise_train_list_head_recyclerview_item;
    }

    public RaceRecyclerViewItemModel(String model, int count, boolean isCrrentPosition) {
        this.model = model;
        this.isCrrentPosition = isCrrentPosition;
        this.count = count;
    }

    /**
     * Only stores the new values. They reach the views at the next bind.
     */
    public void update(String model, int count, boolean isCrrentPosition) {
        this.model = model;
        this.count = count;
        this.isCrrentPosition = isCrrentPosition;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        if (model != null) {
            holder.mNameView.setText(model);
            if (isCrrentPosition) {
                holder.mNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f2473d));
            } else {
                holder.mNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            }

            // The cast relies on the root layout being a direct child of a RecyclerView.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.mRootLayout.getLayoutParams();
            // Fewer than seven items share the full width exactly. For example, a 1080px screen
            // with 4 items gives 270px each. Seven or more items get 180px each, so the row
            // extends past the screen.
            if (count <= 6) {
                layoutParams.width = ScreenUtils.getScreenWidth(BaseApplication.app) / count;
            } else {
                layoutParams.width = ScreenUtils.getScreenWidth(BaseApplication.app) / 6;
            }

            holder.mRootLayout.setLayoutParams(layoutParams);
        }
    }

    public class InnerHolder extends YCEpoxyHolder {
        private RelativeLayout mRootLayout;
        private TextView mNameView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.name);
            mRootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
        }

    }
}

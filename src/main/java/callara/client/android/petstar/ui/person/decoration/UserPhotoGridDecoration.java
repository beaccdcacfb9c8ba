/*
 * Spaces the photo cells of a three-column grid with dividers of DIVIDER_WIDTH. Cells are
 * recognised by a UserPhotoModel or PetPhotoModel. Their layout position minus the adapter's
 * header count gives the photo index, and index mod 3 gives the column. The columns' side insets
 * each add up to two-thirds of a divider, so every cell loses the same width. Photos after the
 * first row also get a top divider.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.person.model.UserPhotoModel;
import callara.client.android.petstar.ui.pet.model.PetPhotoModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.utils.ScreenUtils;

public class UserPhotoGridDecoration extends RecyclerView.ItemDecoration {

    /**
     * Computed once when the class loads, from the application context.
     */
    public static final int DIVIDER_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 2.0f);

    RecyclerView mRecyclerView;

    public UserPhotoGridDecoration(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (isPhotoItem(parent, view)) {
            int headCount = 0;
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter instanceof YCEpoxyAdapter) {
                YCEpoxyAdapter epoxyAdapter = (YCEpoxyAdapter) adapter;
                headCount = epoxyAdapter.getHeaderModelsCount();
            }
            int position = parent.getLayoutManager().getPosition(view);
            // Assumes the photos follow the headers directly and in order, since the header count
            // alone shifts the index.
            position = position - headCount;
            int column = position % 3;
            // 三列之间平分两条分隔线的宽度
            switch (column) {
                case 0: {
                    outRect.right = DIVIDER_WIDTH * 2/3;
                    break;
                }
                case 1: {
                    outRect.right = DIVIDER_WIDTH/3;
                    outRect.left = DIVIDER_WIDTH/3;
                    break;
                }
                case 2: {
                    outRect.left = DIVIDER_WIDTH*2/3;
                    break;
                }
            }
            // Indices 0 to 2 form the first row and get no top gap.
            if (position >= 3) {
                outRect.top = DIVIDER_WIDTH;
            }
        }
    }

    private boolean isPhotoItem(RecyclerView recyclerView, View view) {
        boolean result = false;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder != null && holder instanceof EpoxyViewHolder) {
            EpoxyViewHolder viewHolder = (EpoxyViewHolder) holder;
            EpoxyModel<?> model = viewHolder.getModel();
            if (model != null && (model instanceof UserPhotoModel || model instanceof PetPhotoModel)) {
                result = true;
            }
        }
        return result;
    }
}

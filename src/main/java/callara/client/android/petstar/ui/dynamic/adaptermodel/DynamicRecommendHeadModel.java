/*
 * Shows a full-width header with four entry views. A click on any of them goes through one shared
 * OnNotFastCommonClickListener, which picks one of four abstract callbacks by view id.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

public abstract class DynamicRecommendHeadModel extends YCEpoxyModelWithHolder<DynamicRecommendHeadModel.HeadHolder> {

    @Override
    protected HeadHolder createNewHolder() {
        return new HeadHolder();
    }

    @Override
    public void bind(DynamicRecommendHeadModel.HeadHolder holder) {
        super.bind(holder);
    }

    /**
     * Returning the total span count makes the header fill a whole grid row.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.model_recommend_head;
    }

    class HeadHolder extends YCEpoxyHolder {
        View charmRankLayout;
        View likeRankLayout;
        View newPetLayout;
        View nearPetLayout;

        /**
         * The click listeners are attached here, once per view binding, not in bind. The four
         * findViewById calls must succeed, or setOnClickListener fails on null.
         */
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            charmRankLayout = itemView.findViewById(R.id.charm_rank_layout);
            likeRankLayout = itemView.findViewById(R.id.like_rank_layout);
            newPetLayout = itemView.findViewById(R.id.new_pet);
            nearPetLayout = itemView.findViewById(R.id.near_list);
            likeRankLayout.setOnClickListener(mOnclickListener);
            charmRankLayout.setOnClickListener(mOnclickListener);
            newPetLayout.setOnClickListener(mOnclickListener);
            nearPetLayout.setOnClickListener(mOnclickListener);
        }
    }

    /**
     * Compares the clicked view's id with the four layout ids. A click from any other view is
     * ignored.
     */
    OnNotFastCommonClickListener mOnclickListener = new OnNotFastCommonClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.charm_rank_layout) {
                onClickRankCharm();
            } else if (v.getId() == R.id.like_rank_layout) {
                onClickRankLike();
            } else if (v.getId() == R.id.new_pet) {
                onClickNewPet();
            } else if (v.getId() == R.id.near_list) {
                onClickPetNearby();
            }
        }
    };

    protected abstract void onClickRankLike();

    protected abstract void onClickRankCharm();

    protected abstract void onClickNewPet();

    protected abstract void onClickPetNearby();
}

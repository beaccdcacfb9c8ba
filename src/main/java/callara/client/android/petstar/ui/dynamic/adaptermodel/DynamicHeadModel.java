/*
 * Header row with four text entries; a click on any of them reports that entry's displayed text to
 * onClickRecommendItem. One listener instance is shared by all four views, and bind attaches it
 * again each time the row is bound.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

/**
 * 动态首页的头部model
 */
public abstract class DynamicHeadModel extends YCEpoxyModelWithHolder<DynamicHeadModel.DynamicHeadHolder> {
    /**
     * This listener acts only when the clicked view is a TextView, which all four header views
     * are. It passes the text currently shown, so the subclass tells the entries apart by their
     * label text, not by view id.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onSafeClick(View view) {
            if(view instanceof  TextView){
                TextView textView= (TextView) view;
                onClickRecommendItem(textView.getText().toString());
            }
        }
    };


    @Override
    protected DynamicHeadHolder createNewHolder() {
        return new DynamicHeadHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_dynamic_head_layout;
    }

    @Override
    public void bind(DynamicHeadHolder holder) {
        super.bind(holder);

        holder.recommendView.setOnClickListener(mClickListener);
        holder.latestView.setOnClickListener(mClickListener);
        holder.boysAndGirlsView.setOnClickListener(mClickListener);
        holder.starsView.setOnClickListener(mClickListener);

    }

    /**
     * Receives the text of the clicked entry exactly as it appears on screen.
     */
    protected abstract void onClickRecommendItem(String s);

    static class DynamicHeadHolder extends YCEpoxyHolder{
        private TextView recommendView;
        private TextView latestView;
        private TextView boysAndGirlsView;
        private TextView starsView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            // The casts require each of these ids to be a TextView in item_dynamic_head_layout.
            recommendView= (TextView) itemView.findViewById(R.id.recommend);
            latestView= (TextView) itemView.findViewById(R.id.latest);
            boysAndGirlsView= (TextView) itemView.findViewById(R.id.boys_and_girls);
            starsView= (TextView) itemView.findViewById(R.id.stars);

        }
    }
}

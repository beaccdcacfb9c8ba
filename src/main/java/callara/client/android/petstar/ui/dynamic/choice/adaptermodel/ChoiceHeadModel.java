/*
 * Abstract header-row model with four text entries that all share one click listener; a click on
 * any of them passes the entry's displayed text to onClickRecommendItem, so a subclass tells the
 * entries apart only by that label.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class ChoiceHeadModel extends YCEpoxyModelWithHolder<ChoiceHeadModel.DynamicHeadHolder> {

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_choice_head_layout;
    }

    @Override
    protected DynamicHeadHolder createNewHolder() {
        return new DynamicHeadHolder();
    }

    @Override
    public void bind(DynamicHeadHolder holder) {
        super.bind(holder);
        holder.momentsTopics.setOnClickListener(mClickListener);
        holder.snsTopics.setOnClickListener(mClickListener);
        holder.momentsArticles.setOnClickListener(mClickListener);
        holder.usersAuth.setOnClickListener(mClickListener);
    }

    /**
     * Built with the model, before any bind can run, so the same instance is attached to all four
     * entries.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Views that are not TextViews are ignored; all four entries bound here are TextViews.
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                // The label as currently shown is what the subclass receives, so changing an
                // entry's text in the layout or its resources changes the value the subclass must
                // match.
                onClickRecommendItem(tv.getText().toString());
            }
        }
    };

    protected abstract void onClickRecommendItem(String s);

    static class DynamicHeadHolder extends YCEpoxyHolder {
        private TextView momentsTopics;
        private TextView snsTopics;
        private TextView momentsArticles;
        private TextView usersAuth;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            momentsTopics = (TextView) itemView.findViewById(R.id.moments_topic);
            snsTopics = (TextView) itemView.findViewById(R.id.sns_topic);
            momentsArticles = (TextView) itemView.findViewById(R.id.moments_article);
            usersAuth = (TextView) itemView.findViewById(R.id.users_auth);
        }
    }
}

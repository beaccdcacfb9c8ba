/*
 * Shows a two-tab bar for choosing between new and hot topics. A tap on either tab is reported
 * through onTopicTabClick with a Type constant, and the tap itself does not change the highlight.
 * The highlight follows mType, which only switchToNew and switchToHot change. Each of these
 * rebinds the attached holder, if there is one, and logs a filter statistic.
 */
package callara.client.android.petstar.ui.dynamic.moments.topic.adaptermodel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class TopicTabModel extends YCEpoxyModelWithHolder<TopicTabModel.TopicTagHolder> {

    /**
     * Starts on NEW, so the left tab is highlighted until switchToHot is called.
     */
    private int mType = Type.NEW;

    /**
     * One listener serves both tabs and picks the type by view id; any other id is ignored.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            switch (view.getId()) {
                case R.id.tab_1:
                    onTopicTabClick(Type.NEW);
                    break;
                case R.id.tab_2:
                    onTopicTabClick(Type.HOT);
                    break;
            }
        }
    };

    @Override
    protected TopicTagHolder createNewHolder() {
        return new TopicTagHolder();
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.topic_tab_layout;
    }

    @Override
    public void bind(TopicTagHolder holder) {
        super.bind(holder);
        Context context = holder.leftTextView.getContext();

        // The selected tab uses the vi color and the other uses c666666.
        holder.leftTextView.setTextColor(context.getResources().getColor(mType == Type.NEW ? R.color.vi : R.color.c666666));
        holder.rightTextView.setTextColor(context.getResources().getColor(mType == Type.HOT ? R.color.vi : R.color.c666666));

        // The shared listener is attached again on every bind, including the rebinds from the
        // switch methods.
        holder.leftTextView.setOnClickListener(mClickListener);
        holder.rightTextView.setOnClickListener(mClickListener);
    }

    public void switchToNew() {
        mType = Type.NEW;
        // Without a holder only mType changes, and the next bind shows it.
        if (getHolder() != null) {
            bind(getHolder());
        }
        // The event value is 1 for new and 2 for hot, the same numbers as the Type constants.
        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENT_TOPIC_FILTER, 1L);
    }

    public void switchToHot() {
        mType = Type.HOT;
        if (getHolder() != null) {
            bind(getHolder());
        }
        UmengStatistics.addStatisticEvent(UmengStatistics.MOMENT_TOPIC_FILTER, 2L);
    }

    public abstract void onTopicTabClick(int type);

    class TopicTagHolder extends YCEpoxyHolder {
        private TextView leftTextView;
        private TextView rightTextView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            leftTextView = (TextView) itemView.findViewById(R.id.tab_1);
            rightTextView = (TextView) itemView.findViewById(R.id.tab_2);
            // The tab labels are set once here, not on every bind.
            leftTextView.setText(PetStringUtil.getString(R.string.moments_post_list_category_new));
            rightTextView.setText(PetStringUtil.getString(R.string.order_by_like_num_desc));
        }
    }

    /**
     * Values passed to onTopicTabClick and stored in mType.
     */
    public static class Type {
        public static final int NEW = 1;
        public static final int HOT = 2;
    }
}

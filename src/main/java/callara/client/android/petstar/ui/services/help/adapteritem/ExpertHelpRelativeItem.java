/*
 * Shows a list of related expert help posts inside one adapter row, using a SimpleListView whose
 * rows display each post's title. The posts come from the constructor; the review bean given to
 * onUpdateViews is only passed on to the parent. onBindViews creates the inflater that the row
 * adapter's getView needs and attaches the adapter, so rows can only be built after binding. A tap
 * on a row is forwarded to onSimListItemClick with its post.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.SimpleListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpertHelpRelativeItem extends AdapterItem<ExpertHelpReviewBean> {

    /**
     * Made in the constructor only when a list is given; otherwise it stays null.
     */
    private HelpRelativeAdapter mAdapter;
    /**
     * Set in onBindViews and read by getView to inflate each row.
     */
    private LayoutInflater inflate;
    private SimpleListView mSimpleListView;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_expert_help_relative_layout;
    }

    /**
     * The given posts are copied into the adapter's own list, so later changes to the caller's
     * list are not shown.
     */
    public ExpertHelpRelativeItem(List<ExpertHelpBean> helps) {
        if (helps != null) {
            mAdapter = new HelpRelativeAdapter();
            mAdapter.setData(helps);
        }

    }

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        // root is the field inherited from AdapterItem; its context is used to create the
        // inflater.
        inflate = LayoutInflater.from(root.getContext());
        mSimpleListView = (SimpleListView) view.findViewById(R.id.simple_list_view);
        // Places a dashed divider layout between rows.
        mSimpleListView.setDividerView(R.layout.simple_layout_divider_dash);
        mSimpleListView.setAdapter(mAdapter);
        mSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                // The type check guards the cast, so only ExpertHelpBean items reach the callback.
                if (item instanceof ExpertHelpBean) {
                    onSimListItemClick((ExpertHelpBean) item);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(ExpertHelpReviewBean expertHelpReviewBean, int position) {
        super.onUpdateViews(expertHelpReviewBean, position);

    }

    @Override
    public void onClickItem(ExpertHelpReviewBean expertHelpReviewBean, int position) {

    }

    public abstract void onSimListItemClick(ExpertHelpBean item);

    @Override
    public void onLongClickItem(ExpertHelpReviewBean model, int position) {

    }

    private class HelpRelativeAdapter extends BaseAdapter {

        private List<ExpertHelpBean> helpBeanList = new ArrayList<>();

        /**
         * A null or empty list is ignored and the current rows stay. Otherwise the rows are
         * replaced and observers are notified.
         */
        public void setData(List<ExpertHelpBean> list) {
            if (list != null && !list.isEmpty()) {
                helpBeanList.clear();
                helpBeanList.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return helpBeanList.size();
        }

        @Override
        public ExpertHelpBean getItem(int i) {
            // Delegates to List.get, so an index outside 0..getCount()-1 throws
            // IndexOutOfBoundsException.
            return helpBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder ;
            // A recycled row reuses the holder stored in its tag, which avoids a second
            // findViewById call.
            if (convertView == null) {
                // Inflated with mSimpleListView as parent and false for attaching, so the layout
                // parameters are resolved but the list view adds the row itself.
                convertView = inflate.inflate(R.layout.item_expert_help_relative_list,mSimpleListView,false);
                itemViewHolder = new ItemViewHolder(convertView);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            ExpertHelpBean bean = getItem(i);
            itemViewHolder.title.setText(bean.title);

            return convertView;
        }
    }

    /**
     * Caches the title view of one related-post row.
     */
    private class ItemViewHolder {
        public TextView title;

        public ItemViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}

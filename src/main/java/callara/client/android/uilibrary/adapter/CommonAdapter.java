/*
 * Backs a ListView with a list of models, drawing each row through an AdapterItem that the
 * subclass makes in onCreateItem. getView builds an item and its view only when there is no
 * recycled view. It keeps the item as the view's tag and rebinds that same item to whichever model
 * the row now shows. The data mutators change mData and then call notifyDataSetChanged so the list
 * redraws.
 */
package callara.client.android.uilibrary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * ListView (or SimpleListView) adapter over a list of models, drawn by AdapterItems.
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements IAdapter<T> {
    /**
     * The constructor and setData keep the caller's list itself, so addDatas and removeData change
     * that list too; only replaceDatas and release switch to a list of the adapter's own.
     */
    private List<T> mData;

    public CommonAdapter(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    public abstract AdapterItem<T> onCreateItem(int itemViewType);

    /**
     * View type of the row at position; 0 unless overridden (then override getViewTypeCount too).
     */
    public int getItemType(int position, T item) {
        return 0;
    }

    @Override
    public List<T> getData() {
        return mData;
    }

    @Override
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public void addDatas(List<T> data) {
        if (data != null) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Shows a copy of data in place of the current models.
     */
    public void replaceDatas(List<T> data) {
        // The copy means later changes to the caller's list do not reach the adapter without a
        // notify.
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getDataCount() {
        return mData.size();
    }

    @Override
    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    @Override
    public void updateFooter() {
        notifyDataSetChanged();
    }

    /**
     * Drops the data, for when the screen goes away.
     */
    public void release() {
        // Nothing is notified here, so the list is expected to be off screen already.
        mData = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a model's id changes when rows are inserted or removed above
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position, mData.get(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem<T> item;
        if (convertView == null) {
            // A fresh row is made only when ListView has no recycled view to offer. ListView hands
            // back views of the same view type, so the tag cast below gets the right kind of item.
            item = onCreateItem(getItemViewType(position));
            convertView = item.createView(parent);
            // The tag ties the view to its AdapterItem so a recycled view can find its item again.
            convertView.setTag(item);
        } else {
            item = (AdapterItem<T>) convertView.getTag();
        }
        // Runs for both new and recycled rows, so every row is rebound to the model now at
        // position.
        item.updateViews(mData.get(position), position);
        return convertView;
    }
}

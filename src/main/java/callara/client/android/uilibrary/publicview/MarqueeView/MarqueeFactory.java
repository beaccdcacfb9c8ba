/*
 * Turns a list of data items into item views for a MarqueeView and sends taps on them to one
 * listener. setData rebuilds every view through generateMarqueeItemView. Once a MarqueeView has
 * attached itself, setData also tells it to swap in the new views, which it reads back through
 * getMarqueeViews.
 */
package callara.client.android.uilibrary.publicview.MarqueeView;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the item views a MarqueeView flips through, one for each data item, and reports taps on
 * them. Setting new data rebuilds the views and refreshes the MarqueeView the factory is set on.
 */
public abstract class MarqueeFactory<T extends View, E> {

    protected Context mContext;
    private final List<ViewHolder<T, E>> mHolders = new ArrayList<ViewHolder<T, E>>();
    /**
     * Starts as the immutable empty list, which getData hands out until setData runs.
     */
    private List<E> mDatas = Collections.emptyList();
    private OnItemClickListener<T, E> mOnItemClickListener;
    private MarqueeView mMarqueeView;

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    public abstract T generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        // A copy, so later changes to the caller's list don't reach the holders. Null counts as no
        // data.
        mDatas = datas == null ? Collections.<E>emptyList() : new ArrayList<E>(datas);
        mHolders.clear();
        for (int i = 0; i < mDatas.size(); i++) {
            final ViewHolder<T, E> holder = new ViewHolder<T, E>(generateMarqueeItemView(mDatas.get(i)), mDatas.get(i), i);
            // The listener field is read at tap time, so a listener set after setData still gets
            // the taps.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The listener gets the holder with the item's data and its index in the
                        // list given to setData.
                        mOnItemClickListener.onItemClickListener(holder);
                    }
                }
            });
            mHolders.add(holder);
        }
        if (mMarqueeView != null) {
            mMarqueeView.refreshViews();
        }
    }

    public List<E> getData() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener<T, E> listener) {
        mOnItemClickListener = listener;
    }

    List<T> getMarqueeViews() {
        // Builds a new list on each call, in data order.
        List<T> views = new ArrayList<T>(mHolders.size());
        for (ViewHolder<T, E> holder : mHolders) {
            views.add(holder.mView);
        }
        return views;
    }

    void attachedToMarqueeView(MarqueeView marqueeView) {
        mMarqueeView = marqueeView;
    }

    public static class ViewHolder<V extends View, D> {
        public V mView;
        public D data;
        public int position;

        public ViewHolder(V view, D data, int position) {
            this.mView = view;
            this.data = data;
            this.position = position;
        }
    }

    public interface OnItemClickListener<V extends View, D> {
        void onItemClickListener(ViewHolder<V, D> holder);
    }
}

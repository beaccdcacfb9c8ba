/*
 * Lists the extra articles of a multi-article chat card, one row per PictureTextInfoBean with its
 * title and icon, reusing recycled row views.
 */
package callara.client.android.petstar.ui.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.ArrayList;

/**
 * The further articles of a multi-article chat card: title and icon per row.
 */
public class PictureTextMulitItemAdapter extends BaseAdapter {

    private final ArrayList<PictureTextInfoBean> mData;
    private final LayoutInflater mInflater;

    public PictureTextMulitItemAdapter(ArrayList<PictureTextInfoBean> data, LayoutInflater inflater) {
        // The caller's list is kept, not copied, so later edits show after notifyDataSetChanged;
        // null becomes an empty list.
        mData = data != null ? data : new ArrayList<PictureTextInfoBean>();
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is given; a recycled row is fully rebound below.
        if (view == null) {
            view = mInflater.inflate(R.layout.chat_item_picturetext_multi_item, parent, false);
        }
        PictureTextInfoBean bean = mData.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(bean.title);
        ((FrescoImageView) view.findViewById(R.id.icon)).setImageURI(bean.icon);
        return view;
    }
}

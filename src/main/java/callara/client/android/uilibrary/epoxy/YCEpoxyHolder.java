/*
 * Keeps the root view received in bindView and lets models attach click and long-click listeners
 * to it. Both setters do nothing until bindView has stored a view.
 */
package callara.client.android.uilibrary.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;

import callara.client.android.uilibrary.utils.OnClickListener;

public class YCEpoxyHolder extends EpoxyHolder {
    private View mItemView;

    @Override
    protected void bindView(View itemView) {
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    public void setItemOnClickListener(OnClickListener onClickListener) {
        if (mItemView != null) {
            mItemView.setOnClickListener(onClickListener);
        }
    }

    public void setItemOnLongClickListener(View.OnLongClickListener longClickListener){
        if(mItemView != null){
            mItemView.setOnLongClickListener(longClickListener);
        }
    }
}

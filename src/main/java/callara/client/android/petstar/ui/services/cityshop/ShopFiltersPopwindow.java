/*
 * Shows a full-screen drop-down list of city shop categories below a TextView, marks the currently
 * chosen category, and reports the user's pick through a callback. showClassifyPopwindow fills the
 * shared category list, stores the chosen id and listener, switches the anchor to its red up-arrow
 * look and shows the window. The adapter reads that same list and id each time it binds a row.
 * Tapping a row or the window background calls dismiss, which restores the anchor's gray
 * down-arrow look and empties the list. Because of this, every new opening must pass the
 * categories again.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.http.bean.CityCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店分类Popwindow
 *
 */

public class ShopFiltersPopwindow {
    private Context                             mContext;
    private View                                mContentView;
    private PopupWindow                         mPopupWindow;
    /**
     * Shared by showClassifyPopwindow and the adapter, and emptied on dismiss, because each
     * showing appends to it with addAll rather than replacing it.
     */
    private List<CityCategoryBean>              mTypeList           = new ArrayList<>();
    private ClassifyAdapter                     mClassifyAdapter    = new ClassifyAdapter();
    private OnClickClassifyItemListener         onClickClassifyItemListener;
    /**
     * Compared with each row's bean id to decide which row shows the check icon, and overwritten
     * when a row is tapped.
     */
    private long                                mChoiceClassifyId;
    private ControllerUtils                     mControllerUtils;
    private TextView                            mParentView;

    ShopFiltersPopwindow(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.shop_filter_window, null);
        // Sized to match parent in both directions and focusable, so the inflated content view
        // covers the area below the anchor and can take the background taps that close the window.
        mPopupWindow = new PopupWindow(mContentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        // A PopupWindow needs a non-null background drawable before it will handle outside touches
        // and back-key dismissal on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 动画效果
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        //关闭事件
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the window closes, so the anchor's look is reset even when
                // dismiss() was not the cause.
                if (mControllerUtils != null) {
                    mControllerUtils.clearAllControllerListener();
                    mControllerUtils = null;
                }
                // mParentView is only set by showClassifyPopwindow, so nothing is reset if the
                // window was never shown.
                if (mParentView != null) {
                    setDismissState(mParentView);
                    //清空
                    mTypeList.clear();
                }
            }
        });
    }


    void showClassifyPopwindow(TextView parentView, List<CityCategoryBean>cityCategoryBeenList, long choiceClassifyId, OnClickClassifyItemListener onClickListener) {
        mParentView = parentView;
        // Appends to the list, so this relies on the previous dismiss having cleared it; two calls
        // without a dismiss in between would list every category twice.
        mTypeList.addAll(cityCategoryBeenList);
        mChoiceClassifyId = choiceClassifyId;
        this.onClickClassifyItemListener = onClickListener;

        // The adapter is set again on each showing so the ListView rebuilds its rows from the
        // refreshed list.
        ListView listView = (ListView) mContentView.findViewById(R.id.recycler_view);
        listView.setAdapter(mClassifyAdapter);
        setShowState(parentView);
        mContentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        try {
            mPopupWindow.showAsDropDown(parentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }


    /**
     * Can be called more than once. The anchor is reset only while the window is showing, but the
     * list is cleared in every case.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                setDismissState(mParentView);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mTypeList.clear();
        }
    }

    private void setShowState(TextView parent) {
        setDrawable(parent, R.drawable.red_point_up);
        parent.setTextColor(ContextCompat.getColor(mContext, R.color.f2473d));
    }
    private void setDismissState(TextView parent) {
        setDrawable(parent, R.drawable.gray_point_down);
        parent.setTextColor(ContextCompat.getColor(mContext, R.color.c666666));
    }

    /**
     * setCompoundDrawables draws nothing without explicit bounds, so the drawable is sized to its
     * minimum width and height and placed at the right of the text.
     */
    private void setDrawable(TextView parent,int drawableId) {
        Drawable drawable= mContext.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        parent.setCompoundDrawables(null, null, drawable, null);
    }


    private class ClassifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTypeList.size();
        }

        @Override
        public CityCategoryBean getItem(int position) {
            return mTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids follow list order rather than category ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_classify_window_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CityCategoryBean cityCategoryBean = getItem(position);
            holder.name.setText(cityCategoryBean.name);
            // For example, if the chosen id is 3, only the row whose bean id is 3 shows the check
            // icon and every other row hides it.
            if (mChoiceClassifyId == cityCategoryBean.id) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chooseIcon.setVisibility(View.GONE);
            }
            holder.layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                        // The new id is stored before the callback, so the listener gets the
                        // picked id; the rows are then refreshed to move the check icon, and the
                        // window is closed.
                        mChoiceClassifyId = cityCategoryBean.id;
                        onClickClassifyItemListener.onClick(ShopFiltersPopwindow.this, mChoiceClassifyId, cityCategoryBean.name);
                        notifyDataSetChanged();
                        dismiss();
                    }
            });
            return convertView;
        }

    }

    /**
     * Keeps the row's child views on the recycled convertView, so getView looks them up only when
     * it inflates a new row.
     */
    private class ViewHolder {
        RelativeLayout              layout;
        TextView                    name;
        ImageView                   chooseIcon;

        public ViewHolder(View convertView) {
            layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
            name = (TextView) convertView.findViewById(R.id.text);
            chooseIcon = (ImageView) convertView.findViewById(R.id.choose_icon);
        }
    }


    /**
     * Gets the popup itself along with the picked category's id and name.
     */
    interface OnClickClassifyItemListener {
        /**
         * 回调
         */
        void onClick(ShopFiltersPopwindow shopFiltersPopwindow, long categoryId, String categoryName);
    }
}

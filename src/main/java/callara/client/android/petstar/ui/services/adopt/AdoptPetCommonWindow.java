/*
 * Shows a full-screen dropdown list of Category options below an anchor TextView and reports the
 * tapped option to a listener. showPopupWindow loads the list and current choice into the inner
 * adapter, stores the anchor in mParentView and restyles it with a red up arrow. Closing the
 * window, whether through dismiss() or the window's own dismiss listener, restores the gray down
 * arrow on that same anchor. A tap on a row calls the listener and then closes the window, and a
 * tap on the root view just closes it. Category also supplies factories for the sort and gender
 * options.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

public class AdoptPetCommonWindow {
    private PopupWindow mPopupWindow;
    private Context mContext;
    private ListView mListView;
    private AdoptPetCommonAdapter mAdoptPetCommonAdapter = new AdoptPetCommonAdapter();
    /**
     * Anchor from the last showPopupWindow call; both state setters cast it to TextView, so the
     * anchor has to be one.
     */
    private View mParentView;

    private OnClickItemListener mOnClickItemListener;

    public void setmOnClickItemListener(OnClickItemListener mOnClickItemListener) {
        this.mOnClickItemListener = mOnClickItemListener;
    }

    public AdoptPetCommonWindow(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.adopt_pet_common_window, null);
        // Both sizes are MATCH_PARENT, and the final true makes the window focusable, so it takes
        // input until it is dismissed.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        // This listener also runs for dismissals that bypass dismiss(), such as the back key, so
        // the anchor is reset there too; before the first show mParentView is null and nothing is
        // restyled.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                if (mParentView != null) {
                    setDismissState(mParentView);
                }

            }
        });
        // Taps that land on the root view rather than on a list row close the window.
        view.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mListView = (ListView) view.findViewById(R.id.recycler_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = (Category) parent.getAdapter().getItem(position);
                mAdoptPetCommonAdapter.notifyDataSetChanged();
              // The listener runs before dismiss, so it sees the anchor still styled as open.
              if(mOnClickItemListener!=null){
                  mOnClickItemListener.onClick(AdoptPetCommonWindow.this,category);
              }
                dismiss();
            }
        });
    }

    public void showPopupWindow(View view, List<Category> categoryList, Category choiceCategory) {
        // A null list returns before the anchor is stored or restyled, so nothing is shown and
        // mParentView keeps the previous anchor.
        if (categoryList == null) {
            return;
        }
        mParentView = view;
        mAdoptPetCommonAdapter.setmChoiceCategoryBean(choiceCategory);
        mAdoptPetCommonAdapter.setmCategoryBeanList(categoryList);
        mListView.setAdapter(mAdoptPetCommonAdapter);

        setShowState(mParentView);
        // An exception from showAsDropDown is printed instead of thrown, and the anchor keeps the
        // open styling applied just before.
        try {
            mPopupWindow.showAsDropDown(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                // The anchor is restyled here and again by the dismiss listener that
                // PopupWindow.dismiss triggers; both apply the same gray state.
                setDismissState(mParentView);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class AdoptPetCommonAdapter extends BaseAdapter {
        private Category mChoiceCategory;
        private List<Category> mCategoryList;

        public void setmChoiceCategoryBean(Category choiceCategoryBean) {
            this.mChoiceCategory = choiceCategoryBean;
        }

        public void setmCategoryBeanList(List<Category> categoryBeanList) {
            this.mCategoryList = categoryBeanList;
        }

        @Override
        public int getCount() {
            // showPopupWindow sets the list before attaching the adapter, so the ListView only
            // queries the count once the list is in place.
            return mCategoryList.size();
        }

        @Override
        public Category getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // ViewHolder is kept in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adopt_window_left_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Category category = getItem(position);
            viewHolder.name.setText(category.name);
            // The check mark matches by id alone, so ids within one list need to be distinct; with
            // no choice given, the icon keeps the visibility left by the layout or by a recycled
            // row.
            if (mChoiceCategory != null) {
                if (mChoiceCategory.id == category.id) {
                    viewHolder.chooseIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.chooseIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    private class ViewHolder {
        RelativeLayout layout;
        TextView name;
        ImageView chooseIcon;

        public ViewHolder(View parentView) {
            layout = parentView.findViewById(R.id.rl_layout);
            name = parentView.findViewById(R.id.name);
            chooseIcon = parentView.findViewById(R.id.choose_icon);
        }
    }

    private void setShowState(View view) {
        // setCompoundDrawables uses the bounds already on the drawable, so setBounds first sizes
        // it to its minimum width and height; with empty bounds it would not be drawn.
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_point_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) view).setCompoundDrawables(null, null, drawable, null);
        ((TextView) view).setTextColor(ContextCompat.getColor(mContext,R.color.f2473d));
    }

    private void setDismissState(View view) {
        // Same steps as setShowState, but with the gray down arrow and color c666666, marking the
        // anchor as closed.
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.gray_point_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) view).setCompoundDrawables(null, null, drawable, null);

        ((TextView) view).setTextColor(ContextCompat.getColor(mContext,R.color.c666666));
    }

    /**
     * One option in the list. id is what the adapter compares for the check mark; the factories
     * below also fill typeId, a localized name and the selection flag.
     */
    public static class Category {
        public static final int SORT_TYPE = 1;
        public static final int SORT_TYPE_TIME = 1;
        public static final int SORT_TYPE_LOCATION = 2;
        public static final int SEX_TYPE = 2;
        public static final int GENDER_TYPE_OTHER = 0;
        public static final int GENDER_TYPE_MALE = 1;
        public static final int GENDER_TYPE_FEMALE = 2;
        public static final int VARIETY_TYPE = 3;
        public String icon;
        public int typeId;
        public long id;
        public String name;
        private boolean isSelected;

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }


        /**
         * Each factory builds a fresh Category with fixed ids: 1 and 2 for the two sort options,
         * and 0, 1 and 2 for the gender options.
         */
        public static Category createSortByTime(boolean isSelected) {
            Category category = new Category();
            category.id = 1;
            category.typeId = SORT_TYPE_TIME;
            category.name = PetStringUtil.getString(R.string.moments_post_list_category_new);
            category.setSelected(isSelected);
            return category;
        }

        public static Category createSortByLocation(boolean isSelected) {
            Category category = new Category();
            category.id = 2;
            category.typeId = SORT_TYPE;
            category.name = PetStringUtil.getString(R.string.near);
            category.setSelected(isSelected);
            return category;
        }

        public static Category createGenderOther(boolean isSelected) {
            Category category = new Category();
            category.id = 0;
            category.typeId = SEX_TYPE;
            category.name = PetStringUtil.getString(R.string.pet_text_304);
            category.setSelected(isSelected);
            return category;
        }

        public static Category createGenderMale(boolean isSelected) {
            Category category = new Category();
            category.id = 1;
            category.typeId = SEX_TYPE;
            category.name = PetStringUtil.getString(R.string.pet_male);
            category.setSelected(isSelected);
            return category;
        }

        public static Category createGenderFemale(boolean isSelected) {
            Category category = new Category();
            category.id = 2;
            category.typeId = GENDER_TYPE_FEMALE;
            category.name = BaseApplication.app.getString(R.string.pet_female);
            category.setSelected(isSelected);
            return category;
        }
    }

    /**
     * Receives the window along with the tapped category, so the callee can tell which window
     * fired.
     */
    public interface OnClickItemListener {
        void onClick(AdoptPetCommonWindow window,Category category);
    }
}

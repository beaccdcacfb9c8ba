/*
 * Full-width Epoxy row that pages through a user's pets in a ViewPager, two slots per page, with
 * an add-pet slot when the row is the viewer's own. The model owns one PagerAdapter, built in
 * loadData and set on the pager at each bind, and getPageCount drives both the adapter's count and
 * the page indicator. setPetList copies the new list and either rebuilds the adapter or notifies
 * it, depending on whether the pet count changed. Taps on a pet or on the add slot go to an
 * OnPetModelClickListener, read at click time.
 */
package callara.client.android.petstar.ui.person.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class UserPetModel  extends YCEpoxyModelWithHolder<UserPetModel.PetHolder> {

    /**
     * When true, the add slot is visible, clickable and counted toward pages.
     */
    private boolean mIsMe;

    private List<PetBean> mPetList;

    private OnPetModelClickListener mListener;
    /**
     * Replaced each time loadData runs. A pager keeps the previous adapter until the next bind
     * sets this one.
     */
    private PagerAdapter mAdapter;

    /**
     * Each page is a LinearLayout with 6dp side padding that holds up to two weighted children.
     */
    private ViewGroup createContainer(Context context) {
        LinearLayout view = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setPadding(ScreenUtils.dp2px(context, 6), 0, ScreenUtils.dp2px(context, 6), 0);
        return view;
    }

    public class PetHolder extends YCEpoxyHolder {
        ViewPager viewPager;
        private CirclePageIndicator mCirclePageIndicator;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
            mCirclePageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
        }
    }

    public interface OnPetModelClickListener {
        void onClickPet(PetBean bean);

        void onClickAddPet();
    }

    /**
     * Two slots per page. On the viewer's own row the add slot takes one extra slot: 2 pets give 2
     * pages (the add slot alone on page two), and 3 pets give 2 pages (the add slot beside the
     * third pet). Other rows round pets over two up, so 3 pets give 2 pages. With no pets, only
     * the own row gets a page, holding just the add slot.
     */
    public int getPageCount() {
        if (mPetList == null || mPetList.size() == 0) {
            return mIsMe ? 1 : 0;
        } else {
            int size = mPetList.size();
            if (mIsMe) {
                return size % 2 == 0 ? size / 2 + 1 : (size + 1) / 2;
            } else {
                return size % 2 == 0 ? size / 2 : (size + 1) / 2;
            }
        }
    }

    private int getPetNum() {
        return mPetList == null ? 0 : mPetList.size();
    }

    public UserPetModel(List<PetBean> list, boolean isMe) {
        // The list is copied, so later changes to the caller's list do not reach the pager. The
        // argument must not be null.
        mPetList = new ArrayList<>(list);
        mIsMe = isMe;
        // The adapter must exist before bind or setPetList uses it.
        loadData();
    }

    @Override
    protected PetHolder createNewHolder() {
        return new PetHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_info_pet_layout;
    }

    public void setPetClickListener(OnPetModelClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Always takes the full span, so the row fills the grid's width.
        return totalSpanCount;
    }

    public void setPetList(List<PetBean> beans) {
        if (beans != null) {
            int oldSize = getPetNum();
            mPetList = new ArrayList<>(beans);
            // A changed count can change the page count, so a new adapter is built. With the same
            // count the existing adapter is only notified.
            if (oldSize != beans.size()) {
                loadData();
            } else {
                mAdapter.notifyDataSetChanged();
            }

            // Another user's row with no pets is hidden.
            if (!mIsMe && (mPetList==null || mPetList.size()==0)) {
                hide();
            }
        }
    }

    @Override
    public void bind(final PetHolder holder) {
        super.bind(holder);
        holder.viewPager.setAdapter(mAdapter);
        int pageCount = getPageCount();
        holder.mCirclePageIndicator.setViewPager(holder.viewPager);
        // With a single page or none, the indicator count is set to 0.
        if (pageCount > 1) {
            holder.mCirclePageIndicator.setCount(getPageCount());
        } else {
            holder.mCirclePageIndicator.setCount(0);
        }
    }

    public void loadData() {
        mAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            // Page p holds slots 2p and 2p+1; for example, page 1 holds pets 2 and 3.
            public Object instantiateItem(ViewGroup container, final int position) {
                ViewGroup page = createContainer(container.getContext());

                addChild(position * 2, page);
                addChild(position * 2 + 1, page);

                container.addView(page);
                return page;
            }

            private void addChild(int position, ViewGroup parent) {
                // The slot right after the last pet is the add slot, and on the own row it is
                // always added. On other rows an invisible placeholder keeps a lone last pet at
                // half width, except at slot 1: with one pet nothing is added there, so that pet
                // fills the page. Slots past the add slot add nothing.
                if (position == getPetNum()) {
                    if (mIsMe || position != 1) {
                        addPetAddChild(parent, mIsMe);
                    }
                } else if (position < getPetNum()) {
                    addPetChild(mPetList.get(position), parent);
                }
            }

            private void addPetChild(final PetBean petBean, ViewGroup parent) {
                View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_info_pet_item_layout, null);
                // Zero width with weight 1 splits the page equally between its children.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                params.leftMargin = ScreenUtils.dp2px(parent.getContext(), 6);
                params.rightMargin = ScreenUtils.dp2px(parent.getContext(), 6);
                child.setLayoutParams(params);

                FrescoImageView icon = (FrescoImageView) child.findViewById(R.id.icon);
                TextView name = (TextView) child.findViewById(R.id.name);
                TextView breed = (TextView) child.findViewById(R.id.bread);
                icon.setImageURI(petBean.getIcon());
                name.setText(petBean.name);
                // Requires breed to be set on every pet.
                breed.setText(petBean.breed.name);

                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickPet(petBean);
                        }
                    }
                });

                parent.addView(child);
            }

            private void addPetAddChild(ViewGroup parent, boolean isMe) {
                View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_info_pet_add_layout, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                params.leftMargin = ScreenUtils.dp2px(parent.getContext(), 6);
                params.rightMargin = ScreenUtils.dp2px(parent.getContext(), 6);
                child.setLayoutParams(params);

                parent.addView(child);
                // On other rows the view stays invisible, so it keeps its space but has no click
                // listener.
                if (!isMe) {
                    child.setVisibility(View.INVISIBLE);
                } else {
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onClickAddPet();
                            }
                        }
                    });
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // instantiateItem returns the page view itself. That is why isViewFromObject
                // compares view and object directly and why this removes the object as a view.
                container.removeView((View) object);
            }
        };
    }


}

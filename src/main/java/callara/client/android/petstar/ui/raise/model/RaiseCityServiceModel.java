/*
 * Fills a nearby-services section with a featured business card and a horizontal list of service
 * categories. When there are no categories, a no-data panel is shown instead. Data arrives through
 * the constructor or update. bind fills a holder only the first time it sees it, while update
 * refills the bound holder immediately. Taps on the more view, the business, a category or an
 * activity go to four abstract callbacks. updateSkin re-applies the skin colors, and spaceAndColor
 * gives the list decoration a gap size and color.
 */
package callara.client.android.petstar.ui.raise.model;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.RaiseCityServiceCategoryBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.decoration.HorizontalDecoration;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.petstar.ui.raise.decoration.RaiseMainDecoration;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class RaiseCityServiceModel extends YCEpoxyModelWithHolder<RaiseCityServiceModel.CityServiceHolder> implements RaiseAdapter.RaiseListModel, RaiseMainDecoration.Space {

    public static final String TAG = "RaiseCityServiceModel";

    @Override
    public String getTag() {
        return TAG;
    }

    private RaiseCityServiceListBean mRaiseCityServiceListBean;
    /**
     * A single listener instance serves both the more view and, when a location is known, the
     * no-data panel. Both lead to onClickMore.
     */
    private OnNotFastClickListener onClickMoreListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            onClickMore();
        }
    };

    /**
     * Chooses the no-data message: no shops found nearby when true, location failure when false.
     */
    private boolean mHasLocation;
    /**
     * Set on the first bind of each holder so later rebinds keep the views already filled; reset
     * when bindData finds no holder so the next bind fills them.
     */
    private boolean mHasLoaded = false;
    /**
     * The holder that last received data. Comparing against it lets a newly created holder be
     * filled even when mHasLoaded is already true.
     */
    private CityServiceHolder mLoadedHolder;

    public RaiseCityServiceModel(RaiseCityServiceListBean raiseCityService, boolean hasLocation) {
        this.mRaiseCityServiceListBean = raiseCityService;
        this.mHasLocation = hasLocation;
    }

    public void update(RaiseCityServiceListBean raiseCityService, boolean hasLocation) {
        this.mRaiseCityServiceListBean = raiseCityService;
        this.mHasLocation = hasLocation;
        // Refills the bound holder now. Without a holder, bindData clears mHasLoaded so that the
        // next bind fills the views.
        bindData(getHolder());
    }

    @Override
    protected CityServiceHolder createNewHolder() {
        return new CityServiceHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_city_service_layout;
    }

    @Override
    public void bind(CityServiceHolder holder) {
        super.bind(holder);
        // Example: the first bind on holder A fills it, a rebind of A skips filling, and a bind on
        // holder B fills B and records it.
        if (!mHasLoaded || holder != mLoadedHolder) {
            mHasLoaded = true;
            mLoadedHolder = holder;
            bindData(holder);
        }

        // The more listener is attached on every bind, including binds that skip filling.
        holder.mMoreTv.setOnClickListener(onClickMoreListener);
    }

    private void bindData(CityServiceHolder holder) {
        if (holder == null) {
            mHasLoaded = false;
            return;
        }

        // The no-data state depends only on the category list. Even when businessInfo is present,
        // an empty list shows the no-data panel and hides the business card.
        if (mRaiseCityServiceListBean == null || mRaiseCityServiceListBean.nearCategoryList == null || mRaiseCityServiceListBean.nearCategoryList.isEmpty()) {
            setNoDataView(holder);
            return;
        }

        // A reused holder may still show the panel from an earlier empty state, so it is hidden
        // explicitly.
        holder.mNoDataView.setVisibility(View.GONE);

        setBusinessesView(holder);

        setCategoryView(holder);
    }

    /**
     * Expects mRaiseCityServiceListBean to be non-null. Both callers, bindData and updateSkin,
     * check this first.
     */
    private void setBusinessesView(CityServiceHolder holder) {
        final BusinessInfoBean businessInfo = mRaiseCityServiceListBean.businessInfo;
        if (businessInfo != null) {
            holder.mBusinessesView.setVisibility(View.VISIBLE);
            holder.mNameTv.setText(businessInfo.name);

            // The skin color is read on each call, so re-running this method from updateSkin
            // recolors the name.
            holder.mNameTv.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));

            holder.mTypeTv.setText(businessInfo.categoryDesc);
            holder.mDistanceTv.setText(LocationUtils.covertSelfDistance(businessInfo.distance));
            holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(businessInfo.icon)));

            holder.mBusinessesView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    onClickBusinesses(businessInfo);
                }
            });

            // businessFlag 1 shows the high-quality tag, 2 shows the recommended tag, and any
            // other value hides the tag.
            if (businessInfo.businessFlag == 1) {
                holder.mTagTv.setVisibility(View.VISIBLE);
                holder.mTagTv.setText(PetStringUtil.getString(R.string.shop_high_quality_merchant));
                holder.mTagTv.setBackground(ContextCompat.getDrawable(BaseApplication.app, R.drawable.raise_shop_tag_high_quality_bg));
            } else if (businessInfo.businessFlag == 2) {
                holder.mTagTv.setVisibility(View.VISIBLE);
                holder.mTagTv.setText(PetStringUtil.getString(R.string.shop_recommend_merchant));
                holder.mTagTv.setBackground(ContextCompat.getDrawable(BaseApplication.app, R.drawable.raise_shop_recommend_tag_bg));
            } else {
                holder.mTagTv.setVisibility(View.GONE);
            }

            final BusinessActivityBean activity = businessInfo.activity;
            if (activity != null) {
                holder.mLabelTv.setVisibility(View.VISIBLE);
                // activityFlag 1, 2 and 3 pick the label text. Any other value hides the label,
                // though the activity content below can still be shown.
                if (activity.activityFlag == 1) {
                    holder.mLabelTv.setText(PetStringUtil.getString(R.string.party_activity));
                } else if (activity.activityFlag == 2) {
                    holder.mLabelTv.setText(PetStringUtil.getString(R.string.mark));
                } else if (activity.activityFlag == 3) {
                    holder.mLabelTv.setText(PetStringUtil.getString(R.string.tag_new));
                } else {
                    holder.mLabelTv.setVisibility(View.GONE);
                }

                // The activity row appears only when it has content. Otherwise its listener is
                // removed so a reused view cannot report an old activity.
                if (!TextUtils.isEmpty(activity.activityContent)) {
                    holder.mActivityTv.setText(activity.activityContent);
                    holder.mActivityView.setVisibility(View.VISIBLE);
                    holder.mActivityView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            onClickActivity(activity);
                        }
                    });
                } else {
                    holder.mActivityView.setVisibility(View.GONE);
                    holder.mActivityView.setOnClickListener(null);
                }
            } else {
                holder.mLabelTv.setVisibility(View.GONE);
                holder.mActivityView.setVisibility(View.GONE);
                holder.mActivityView.setOnClickListener(null);
            }

        } else {
            holder.mBusinessesView.setVisibility(View.GONE);
        }
    }

    private void setCategoryView(CityServiceHolder holder) {
        final List<RaiseCityServiceCategoryBean> categoryList = mRaiseCityServiceListBean.nearCategoryList;
        if (categoryList != null && !categoryList.isEmpty()) {
            holder.mRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is created on each fill, so the category items are rebuilt from the
            // current list.
            holder.mRecyclerView.setAdapter(new TypeAdapter(categoryList));
        } else {
            holder.mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void setNoDataView(CityServiceHolder holder) {

        holder.mNoDataView.setVisibility(View.VISIBLE);
        holder.mBusinessesView.setVisibility(View.GONE);
        holder.mRecyclerView.setVisibility(View.GONE);


        // With a known location the panel is tappable and leads to onClickMore. Without one, the
        // panel shows the location-failure tip and ignores taps.
        if (mHasLocation) {
            holder.mNoDataIcon.setImageResource(R.drawable.raise_shop_no_data_icon);
            holder.mNoDataTv.setText(PetStringUtil.getString(R.string.raise_shop_no_data_tips));
            holder.mNoDataView.setOnClickListener(onClickMoreListener);
        } else {
            holder.mNoDataIcon.setImageResource(R.drawable.raise_shop_location_fail_icon);
            holder.mNoDataTv.setText(PetStringUtil.getString(R.string.raise_shop_location_fail_tips));
            holder.mNoDataView.setOnClickListener(null);
        }
    }

    /**
     * Re-applies skin colors to the bound holder. The business card is rebuilt, and the category
     * adapter is notified so that onUpdateViews reads the colors again.
     */
    public void updateSkin() {
        CityServiceHolder holder = getHolder();
        if (holder != null) {
            // without data there is no business entry to recolor
            if (mRaiseCityServiceListBean != null) {
                setBusinessesView(holder);
            }

            RecyclerView.Adapter adapter = holder.mRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int[] spaceAndColor() {
        // Returns a pair for the list decoration: the spacing, obtained by passing 12 through
        // ScreenUtils.dp2px, and the skin background color.
        return new int[]{ScreenUtils.dp2px(BaseApplication.app, 12), SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg)};

    }

    /**
     * Subclass hooks for the four tappable areas. Each is reached through an
     * OnNotFastClickListener.
     */
    public abstract void onClickMore();

    public abstract void onClickBusinesses(BusinessInfoBean businessInfo);

    public abstract void onClickCategory(RaiseCityServiceCategoryBean categoryBean);

    public abstract void onClickActivity(BusinessActivityBean businessActivityBean);

    class CityServiceHolder extends YCEpoxyHolder {

        private View mMoreTv;
        private View mBusinessesView;
        private FrescoImageView mIcon;
        private TextView mNameTv;
        private TextView mTypeTv;
        private TextView mDistanceTv;
        private TextView mLabelTv;
        private TextView mTagTv;
        private TextView mActivityTv;
        private View mActivityView;
        private RecyclerView mRecyclerView;
        private View mNoDataView;
        private TextView mNoDataTv;
        private ImageView mNoDataIcon;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mMoreTv = itemView.findViewById(R.id.more);

            mBusinessesView = itemView.findViewById(R.id.businesses_layout);
            mIcon = (FrescoImageView) itemView.findViewById(R.id.icon);
            mNameTv = (TextView) itemView.findViewById(R.id.name);
            mTypeTv = (TextView) itemView.findViewById(R.id.type);
            mDistanceTv = (TextView) itemView.findViewById(R.id.distance);
            mLabelTv = (TextView) itemView.findViewById(R.id.label);
            mTagTv = (TextView) itemView.findViewById(R.id.tag);
            mActivityTv = (TextView) itemView.findViewById(R.id.activity);
            mActivityView = itemView.findViewById(R.id.activity_layout);

            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // The decoration, layout manager and animator are set once per holder in bindView, so
            // repeated binds do not stack decorations. Without an item animator, item updates
            // appear without animation.
            mRecyclerView.addItemDecoration(new HorizontalDecoration(ScreenUtils.dp2px(BaseApplication.app, 12)));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setItemAnimator(null);

            mNoDataView = itemView.findViewById(R.id.no_data_layout);
            mNoDataTv = (TextView) itemView.findViewById(R.id.no_data_text);
            mNoDataIcon = (ImageView) itemView.findViewById(R.id.no_data_icon);
        }
    }

    /**
     * Adapter for the horizontal category list. Each item shows the category icon, name and nearby
     * store count, and reports taps to onClickCategory.
     */
    private class TypeAdapter extends CommonRcvAdapter<RaiseCityServiceCategoryBean> {

        private TypeAdapter(List<RaiseCityServiceCategoryBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<RaiseCityServiceCategoryBean> onCreateItem(int i) {
            return new AdapterItem<RaiseCityServiceCategoryBean>() {
                private View rootLayout;
                private FrescoImageView icon;
                private TextView name;
                private TextView count;

                @Override
                public int getLayoutResId() {
                    return R.layout.raise_city_service_model_recycler_item_view;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    rootLayout = root.findViewById(R.id.root_layout);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    count = (TextView) root.findViewById(R.id.count);
                }

                @Override
                public void onUpdateViews(RaiseCityServiceCategoryBean model, int position) {
                    super.onUpdateViews(model, position);
                    name.setText(model.name);
                    name.setTextColor(SkinManager.getInstance().getColor("skin_moments_main_txt", R.color.skin_moments_main_txt));
                    icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.icon)));
                    // The near_store_num string is formatted with the category's num.
                    count.setText(String.format(PetStringUtil.getString(R.string.near_store_num), model.num));
                    count.setTextColor(SkinManager.getInstance().getColor("skin_moments_content", R.color.skin_moments_content));

                    // A new listener is set on each update, so a recycled item view reports the
                    // bean at its current position.
                    rootLayout.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            onClickCategory(model);
                        }
                    });

                }

                // These item-level hooks are left empty. Taps are handled by the listener set on
                // rootLayout in onUpdateViews.
                @Override
                public void onLongClickItem(RaiseCityServiceCategoryBean businessBean, int i) {

                }

                @Override
                public void onClickItem(RaiseCityServiceCategoryBean businessBean, int i) {

                }
            };
        }
    }
}

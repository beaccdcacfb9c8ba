/*
 * Renders the header item of a shop detail list. It shows the icon, name, image count, the
 * collect, correct and review actions, address, phone, opening time, an HTML introduction, a
 * horizontal strip of the shop's professionals, a review count and an optional activity banner.
 * Subclasses supply the data through getBusinessInfoBean and getReviewCount and receive every user
 * action through the abstract click methods, so this class only renders and forwards. The steps
 * run in order: onBindViews finds the views and creates the inner adapter, onSetViews wires
 * listeners and sizes the strip, and onUpdateViews fills everything from the current bean.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BusinessActivityBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.viewpagerindicator.CircleCountIndicator;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.HtmlParser;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class ShopDetailItem extends WithLoadingViewHeadItem {
    private FrescoImageView mIcon;
    private TextView mNameView;

    private TextView mCollectView;
    private TextView mCorrectView;
    private TextView mReviewView;

    private LinearLayout mAddressLayout;
    private TextView mAddressView;
    private LinearLayout mTelLayout;
    private TextView mTelView;

    private TextView mTimeView;
    private TextView mImgNumView;

    private TextView mIntroduceView;
    private View mBottomLine;

    private TextView mReviewCount;
    private LinearLayout mEmptyLayout;

    /**
     * Read once in onSetViews, not on each update. When true, the review, correct and collect
     * labels get empty text.
     */
    private boolean isCurrentUseEnglish;
    private LinearLayout mJumpReviewBtn;

    /**
     * Width in pixels of one professional cell, computed in onSetViews. It is assigned before the
     * adapter is attached, so the first cells the RecyclerView creates already read the final
     * value in their onBindViews.
     */
    private int mExpertListItemWidth;
    /**
     * Horizontal padding unit for the professional cells (8dp). The first cell gets all of it on
     * the left; each cell gets a quarter of it on the right.
     */
    private int mExpertListDividerWidth;
    private int mExpertListDividerHeight;

    private LinearLayout mExpertLayout;
    private RecyclerView expertTeamRecyclerView;
    private CircleCountIndicator circlePageIndicator;

    /**
     * Created empty in onBindViews so onSetViews can attach it. It receives the professional list
     * only in onUpdateViews.
     */
    private ExpertTeamRecyclerAdapter expertTeamRecyclerAdapter;
    /**
     * Used to measure the screen for the strip and as the context for launching
     * ProfessionalSpaceActivity from a professional cell.
     */
    private Activity mActivity;

    private View mTopLine;
    private View mActivityView;
    private TextView mActivityTv;


    public ShopDetailItem(final Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        mActivity = activity;
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.activity_shop_detail_head_view;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mIcon = (FrescoImageView)root.findViewById(R.id.icon);
        mNameView = (TextView)root.findViewById(R.id.name);
        mCollectView = (TextView)root.findViewById(R.id.collect);
        mCorrectView = (TextView)root.findViewById(R.id.correct);
        mReviewView = (TextView)root.findViewById(R.id.review);
        mAddressLayout  = (LinearLayout)root.findViewById(R.id.address_layout);
        mAddressView = (TextView)root.findViewById(R.id.address);
        mTelLayout = (LinearLayout)root.findViewById(R.id.tel_layout);
        mTelView = (TextView)root.findViewById(R.id.tel);
        mTimeView = (TextView)root.findViewById(R.id.time);
        mImgNumView = (TextView)root.findViewById(R.id.img_num);
        mIntroduceView = (TextView)root.findViewById(R.id.introduce);
        mBottomLine = root.findViewById(R.id.line);
        mReviewCount = (TextView)root.findViewById(R.id.review_count);
        mEmptyLayout = (LinearLayout)root.findViewById(R.id.empty_layout);
        mJumpReviewBtn = (LinearLayout)root.findViewById(R.id.jump_review_btn);

        mExpertLayout = (LinearLayout)root.findViewById(R.id.expert_list_layout);
        expertTeamRecyclerView = (RecyclerView) root.findViewById(R.id.expert_recycler_view);
        circlePageIndicator = (CircleCountIndicator)root.findViewById(R.id.indicator);

        mTopLine = root.findViewById(R.id.top_line);
        mActivityTv = (TextView)root.findViewById(R.id.activity);
        mActivityView = root.findViewById(R.id.activity_layout);

        // Built with null data because the bean is not available yet; setData in onUpdateViews
        // fills it later.
        expertTeamRecyclerAdapter = new ExpertTeamRecyclerAdapter(null);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Each tap goes straight to an abstract method, so the subclass decides what happens. Both
        // mReviewView and mJumpReviewBtn lead to clickReview.
        mCollectView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickCollect();
            }
        });
        mCorrectView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickCorrect();
            }
        });
        mReviewView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickReview();
            }
        });
        mAddressLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickAddress();
            }
        });
        mTelLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override public void onSafeClickNotFast(View v) {
                clickTel();
            }
        });
        mIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickIcon();
            }
        });
        mJumpReviewBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickReview();
            }
        });

        // Because the language is sampled only here, a language change affects the labels only
        // after onSetViews runs again.
        isCurrentUseEnglish = LanguageUtil.isCurrentUseEnglish();
        // Screen width minus 40dp, split four ways so four cells fit across. For example, a 1080px
        // screen at 3x density gives (1080 - 120) / 4 = 240px per cell.
        mExpertListItemWidth  = (ScreenUtils.getScreenWidth(mActivity)-ScreenUtils.dp2px(BaseApplication.app,40))/4;
        mExpertListDividerWidth = ScreenUtils.dp2px(BaseApplication.app,8);
        mExpertListDividerHeight = ScreenUtils.dp2px(BaseApplication.app,10);
        // This is a horizontal, non-reversed list. Removing the item animator keeps setData from
        // animating changes when the header is refreshed.
        expertTeamRecyclerView.setLayoutManager(new LinearLayoutManager(BaseApplication.app, LinearLayoutManager.HORIZONTAL,false));
        expertTeamRecyclerView.setItemAnimator(null);

        expertTeamRecyclerView.setAdapter(expertTeamRecyclerAdapter);
        expertTeamRecyclerView.addOnScrollListener(mOnScrollListener);
        // The indicator has exactly two dots. The strip counts as page 0 while its first cell is
        // visible and as page 1 once it has scrolled past it.
        circlePageIndicator.setCount(2);
        circlePageIndicator.setFillColor(Color.parseColor("#cacaca"));
        circlePageIndicator.setPageColor(Color.parseColor("#e8e8e8"));
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // The bean is fetched once and captured by the activity click handler below. When it is
        // null, the whole update is skipped and the views keep whatever they showed before.
        final BusinessInfoBean mBusinessInfoBean = getBusinessInfoBean();
        if (mBusinessInfoBean != null) {
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(mBusinessInfoBean.icon)));
            mNameView.setText(mBusinessInfoBean.name);
            // The image count appears only with two or more images; null, zero or one image hides
            // it. For example, three images show "3".
            if (mBusinessInfoBean.images == null || mBusinessInfoBean.images.size() < 2){
                mImgNumView.setVisibility(View.GONE);
            }else {
                mImgNumView.setVisibility(View.VISIBLE);
                mImgNumView.setText(String.valueOf(mBusinessInfoBean.images.size()));
            }

            mReviewView.setText(isCurrentUseEnglish?"":PetStringUtil.getString(R.string.shop_review));
            mCorrectView.setText(isCurrentUseEnglish? "":PetStringUtil.getString(R.string.correct));

            // In English the label is empty, otherwise one of two resources is chosen by
            // isCollect(). The left drawable follows isCollect() in every language, so the icon
            // still shows the state when the label is empty.
            mCollectView.setText(isCurrentUseEnglish? "":mBusinessInfoBean.isCollect()? PetStringUtil.getString(R.string.pet_text_262):PetStringUtil.getString(R.string.pet_text_1350));
            mCollectView.setCompoundDrawables(mBusinessInfoBean.isCollect() ? DrawableUtil.getDrawable(BaseApplication.app, R.drawable.shop_detail_collected) : DrawableUtil.getDrawable(BaseApplication.app, R.drawable.shop_detail_collect), null, null, null);

            // The trim check treats a whitespace-only address as missing and shows a fallback
            // resource instead. Otherwise the untrimmed address is shown. The phone number below
            // follows the same rule.
            if (TextUtils.isEmpty(mBusinessInfoBean.address)|| TextUtils.isEmpty(mBusinessInfoBean.address.trim())){
                mAddressView.setText(PetStringUtil.getString(R.string.pet_text_140));
            }else {
                mAddressView.setText(mBusinessInfoBean.address);
            }

            if (TextUtils.isEmpty(mBusinessInfoBean.tel)|| TextUtils.isEmpty(mBusinessInfoBean.tel.trim())){
                mTelView.setText(PetStringUtil.getString(R.string.pet_text_305));
            }else {
                mTelView.setText(mBusinessInfoBean.tel);
            }

            // openTime is appended as is after a resource label and a single space.
            mTimeView.setText(PetStringUtil.getString(R.string.pet_text_197) + " " +mBusinessInfoBean.openTime);
            // getContent() is treated as HTML markup, not plain text.
            mIntroduceView.setText(HtmlParser.fromHtml(mBusinessInfoBean.getContent()));


            // A null or empty list hides the whole strip. Otherwise the strip is scrolled back to
            // the first cell so a refreshed header does not keep an old scroll offset. The dots
            // appear only when there are more than four professionals, since four cells fill the
            // width. For example, five professionals show the indicator and four hide it.
            if (null == mBusinessInfoBean.professionalList || mBusinessInfoBean.professionalList.isEmpty()) {
                mExpertLayout.setVisibility(View.GONE);
            } else {
                expertTeamRecyclerAdapter.setData(mBusinessInfoBean.professionalList);
                expertTeamRecyclerView.scrollToPosition(0);
                if (expertTeamRecyclerAdapter.getDataCount()>4){
                    circlePageIndicator.setVisibility(View.VISIBLE);
                }else {
                    circlePageIndicator.setVisibility(View.GONE);
                }
                mExpertLayout.setVisibility(View.VISIBLE);
            }

            // A positive count hides the empty-state layout and the bottom line and appends the
            // number, giving label + "(12)" for 12 reviews. Zero or a negative count shows the
            // empty layout and the bare label. getReviewCount can be called twice here, so it
            // should return the same value each time.
            if (getReviewCount()>0){
                mBottomLine.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                mReviewCount.setText(PetStringUtil.getString(R.string.shop_usre_review) + "(" + getReviewCount() + ")" );
            }else {
                mBottomLine.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                mReviewCount.setText(PetStringUtil.getString(R.string.shop_usre_review));
            }

            // When an activity exists, the top line is hidden. The banner is shown only when the
            // activity has non-empty content; with empty content its listener is cleared. With no
            // activity at all, the banner is hidden and the top line is shown.
            if (mBusinessInfoBean.activity != null ){
                mTopLine.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mBusinessInfoBean.activity.activityContent)){
                    mActivityTv.setText(mBusinessInfoBean.activity.activityContent);
                    mActivityView.setVisibility(View.VISIBLE);
                    mActivityView.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View view) {
                            // This uses the bean captured in this update, so the tap reports that
                            // activity even if getBusinessInfoBean returns something else later.
                            clickActivity(mBusinessInfoBean.activity);
                        }
                    });
                }else {
                    mActivityView.setVisibility(View.GONE);
                    mActivityView.setOnClickListener(null);
                }
            }else {
                mActivityView.setVisibility(View.GONE);
                mTopLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * getBusinessInfoBean is called once per onUpdateViews. The click methods run only from the
     * listeners set up in this class.
     */
    public abstract BusinessInfoBean getBusinessInfoBean();
    public abstract void clickIcon();
    public abstract void clickCollect();
    public abstract void clickCorrect();
    public abstract void clickReview();
    public abstract void clickAddress();
    public abstract void clickTel();
    public abstract int getReviewCount();
    public abstract void clickActivity(BusinessActivityBean activity);


    /**
     * Selects page 0 only while the first visible position is 0; any scroll that pushes the first
     * cell out selects page 1. The cast relies on the LinearLayoutManager set in onSetViews.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (layoutManager.findFirstVisibleItemPosition()>0) {
                circlePageIndicator.setCurrentItem(1);
            } else {
                circlePageIndicator.setCurrentItem(0);
            }
        }
    };


    /**
     * Every cell comes from the same anonymous item and layout; itemViewType is ignored.
     */
    private class ExpertTeamRecyclerAdapter extends CommonRcvAdapter<ProfessionalBean> {

        private ExpertTeamRecyclerAdapter(List<ProfessionalBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ProfessionalBean> onCreateItem(int itemViewType) {
            return new AdapterItem<ProfessionalBean>() {
                private FrescoImageView icon;
                private LinearLayout rootLayout;
                private TextView name;
                private TextView description;
                private ImageView vipIcon;

                @Override
                public int getLayoutResId() {
                    return R.layout.shop_detail_brain_team_list_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    vipIcon = (ImageView) root.findViewById(R.id.vip_icon);
                    rootLayout = (LinearLayout) root.findViewById(R.id.root_layout);
                    icon = (FrescoImageView) root.findViewById(R.id.icon);
                    name = (TextView) root.findViewById(R.id.name);
                    description = (TextView) root.findViewById(R.id.description);
                    // The description is fixed at the computed cell width and the name is capped
                    // at it, so each cell's width follows mExpertListItemWidth plus its padding.
                    description.setLayoutParams(new LinearLayout.LayoutParams(mExpertListItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    name.setMaxWidth(mExpertListItemWidth);
                }

                @Override
                public void onUpdateViews(final ProfessionalBean model, int position) {
                    super.onUpdateViews(model, position);

                    // For example, with 8dp at 3x density (24px), the first cell gets 24px on the
                    // left and later cells get 18px. Every cell gets 6px on the right, so
                    // neighbouring cells sit 6 + 18 = 24px apart, the same as the left edge. The
                    // vertical padding is 10dp on top and bottom.
                    if (position == 0) {
                        rootLayout.setPadding(mExpertListDividerWidth, mExpertListDividerHeight,
                                mExpertListDividerWidth / 4, mExpertListDividerHeight);
                    } else {
                        rootLayout.setPadding(mExpertListDividerWidth * 3 / 4, mExpertListDividerHeight,
                                mExpertListDividerWidth / 4, mExpertListDividerHeight);
                    }
                    icon.setImageURI(model.getBigIconUri());
                    name.setText(model.name);
                    description.setText(model.title);
                    // TYPE_DOYEN and TYPE_EXPERT each have their own badge; any other type hides
                    // the badge on the reused view.
                    if (model.professionalType == ProfessionalBean.TYPE_DOYEN) {
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setBackgroundResource(R.drawable.professional_doyen_icon);
                    } else if (model.professionalType == ProfessionalBean.TYPE_EXPERT) {
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setBackgroundResource(R.drawable.professional_exper_icon);
                    }else {
                        vipIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onClickItem(ProfessionalBean model, int position) {
                    // Opens the professional's page using the activity kept from the constructor,
                    // passing both the bean and its uid.
                    ProfessionalSpaceActivity.launch(mActivity, model, model.uid);
                }

                @Override
                public void onLongClickItem(ProfessionalBean model, int position) {

                }
            };
        }
    }
}

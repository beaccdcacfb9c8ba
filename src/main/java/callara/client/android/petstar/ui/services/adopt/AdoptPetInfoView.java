/*
 * Shows one adoption listing in a FrameLayout: the pet's age and gender icon, breed tag, health
 * labels, address, introduction, content, source, publisher, and a review-status badge. All three
 * constructors call initView, which inflates the layout into this view, looks up the child views
 * once and routes taps on the collect, comment, share and publisher avatar views to an optional
 * OnViewClickListener. bindView then sets text and visibility from a GetAdoptDetailBean, and its
 * status branch uses setCommentLayoutVisible to choose whether the tools row is shown and which of
 * two labels carries the creation time. The listener may be set before or after binding, because
 * each click handler reads the field only when a click arrives.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class AdoptPetInfoView extends FrameLayout {
    private TextView mAge;
    private RoundLetterView mType;
    private TextView mSterilization;
    private TextView mImmunity;
    private TextView mInDisinfestation;
    private LinearLayout mAddressLayout;
    private LinearLayout mIntroduceLayout;
    private LinearLayout mContentLayout;
    private LinearLayout mSourceLayout;
    private TextView mAddress;
    private TextView mSource;
    private TextView mIntroduce;
    private TextView mContent;
    private TextView mPublishname;
    private UserAvatarView mPublishIcon;

    /**
     * Shown or hidden as a whole by setCommentLayoutVisible, depending on the listing status.
     */
    private View mToolsLayout;
    private TextView mCollectText;
    /**
     * The creation time is written to mTimeView when the tools row is visible and to mTimeView2
     * when it is hidden.
     */
    private TextView mTimeView;
    private TextView mTimeView2;
    private ImageView mStatusView;
    /**
     * Stays null until setOnViewClickListener is called; the click handlers then do nothing.
     */
    private OnViewClickListener mOnViewClickListener;

    public AdoptPetInfoView(Context context) {
        super(context);
        initView();
    }

    public AdoptPetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdoptPetInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children to this FrameLayout, so this
        // must run before every findViewById below.
        LayoutInflater.from(getContext()).inflate(R.layout.adopt_pet_info_view, this);
        mAge = (TextView) findViewById(R.id.age);
        mType = (RoundLetterView) findViewById(R.id.type);

        mSterilization = (TextView) findViewById(R.id.sterilization);
        mImmunity = (TextView) findViewById(R.id.immunity);
        mInDisinfestation = (TextView) findViewById(R.id.inDisinfestation);
        mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
        mIntroduceLayout = (LinearLayout) findViewById(R.id.introduce_layout);
        mContentLayout = (LinearLayout)findViewById(R.id.content_layout);
        mSourceLayout = (LinearLayout)findViewById(R.id.source_layout);

        mAddress = (TextView) findViewById(R.id.address);
        mSource = (TextView) findViewById(R.id.source);
        mIntroduce = (TextView) findViewById(R.id.introduce);
        mContent = (TextView) findViewById(R.id.content);

        mPublishname = (TextView) findViewById(R.id.publishname);
        // The name's width is capped at screen width minus 205dp. For example, a 1080px screen at
        // 3x density gives 1080 - 615 = 465px.
        mPublishname.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 205));
        mPublishIcon = (UserAvatarView) findViewById(R.id.publishIcon);

        // These three layouts stay local because they are used only to attach click handlers.
        LinearLayout mCollectLayout = (LinearLayout) findViewById(R.id.collect_text_layout);
        LinearLayout mCommentLayout = (LinearLayout) findViewById(R.id.comment_text_layout);
        LinearLayout mShareLayout = (LinearLayout) findViewById(R.id.share_text_layout);
        mToolsLayout = findViewById(R.id.tools_layout);
        mCollectText = (TextView) findViewById(R.id.collect);
        mTimeView = (TextView) findViewById(R.id.time);
        mTimeView2 = (TextView) findViewById(R.id.time2);
        mStatusView = (ImageView) findViewById(R.id.status);
        // The badge starts hidden; only statuses 1, 3 and 4 in bindView show it.
        mStatusView.setVisibility(View.GONE);

        // Each handler checks the listener at click time instead of capturing it here, so a later
        // setOnViewClickListener still takes effect.
        mCollectLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onCollect();
                }
            }
        });

        mCommentLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onComment();
                }
            }
        });

        mShareLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onShare();
                }
            }
        });

        mPublishIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPublishUser();
                }
            }
        });
    }

    public void bindView(GetAdoptDetailBean bean) {
        // A null bean or null adoptInfo returns without changes, so the view keeps whatever an
        // earlier bind set.
        if (bean != null && bean.adoptInfo != null) {
            AdoptDetailBean infoBean = bean.adoptInfo;
            // The collected flag picks both the label and its left icon, so the two always agree.
            mCollectText.setText(bean.isCollect() ? PetStringUtil.getString(R.string.pet_text_262) : PetStringUtil.getString(R.string.pet_text_1350));
            ViewUtils.setLeftDrawable(mCollectText, bean.isCollect() ? R.drawable.adopt_collected : R.drawable.adopt_un_collect);
            mAge.setText(PetTimeUtils.getPetAge(infoBean.age));
            if (infoBean.breed != null) {
                mType.setTitleText(infoBean.breed.name);
                // The breed color string goes to Helper.parseColor with R.color.vi as the second
                // argument, and the result is used for both the background and the title. If breed
                // is null, the tag keeps its previous text and colors.
                mType.setBackgroundColor(Helper.parseColor(infoBean.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
                mType.setTitleColor(Helper.parseColor(infoBean.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            }

            // Each optional field follows the same rule: null or empty hides the view, anything
            // else shows it with the text. VISIBLE is set explicitly so a view hidden by an
            // earlier bind reappears on rebind.
            if (TextUtils.isEmpty(infoBean.getSterilization())) {
                mSterilization.setVisibility(View.GONE);
            } else {
                mSterilization.setVisibility(View.VISIBLE);
                mSterilization.setText(infoBean.getSterilization());
            }
            if (TextUtils.isEmpty(infoBean.getImmunity())) {
                mImmunity.setVisibility(View.GONE);
            } else {
                mImmunity.setVisibility(View.VISIBLE);
                mImmunity.setText(infoBean.getImmunity());
            }
            if (TextUtils.isEmpty(infoBean.getInDisinfestation())) {
                mInDisinfestation.setVisibility(View.GONE);
            } else {
                mInDisinfestation.setVisibility(View.VISIBLE);
                mInDisinfestation.setText(infoBean.getInDisinfestation());
            }

            if (TextUtils.isEmpty(infoBean.address)) {
               mAddressLayout.setVisibility(View.GONE);
            } else {
                mAddressLayout.setVisibility(View.VISIBLE);
                mAddress.setText(infoBean.address);
            }

            if (TextUtils.isEmpty(infoBean.introduce)) {
                mIntroduceLayout.setVisibility(View.GONE);
            } else {
                mIntroduceLayout.setVisibility(View.VISIBLE);
                mIntroduce.setText(infoBean.introduce);
            }

            if (TextUtils.isEmpty(infoBean.content)) {
                mContentLayout.setVisibility(View.GONE);
            } else {
                mContentLayout.setVisibility(View.VISIBLE);
                mContent.setText(infoBean.content);
            }

            // Only gender 1 gets the boy icon; any other value, including 0, gets the girl icon.
            ViewUtils.setLeftDrawable(mAge, infoBean.gender == 1 ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            // Source 1 shows the domestic label and 2 shows the stray label. Any other value hides
            // the whole source row.
            if (infoBean.source == 1) {
                mSourceLayout.setVisibility(View.VISIBLE);
                mSource.setText(PetStringUtil.getString(R.string.domestic));
            } else if (infoBean.source == 2) {
                mSourceLayout.setVisibility(View.VISIBLE);
                mSource.setText(PetStringUtil.getString(R.string.stray));
            } else {
                mSourceLayout.setVisibility(View.GONE);
            }

            mPublishname.setText(infoBean.user.getDisplayName());
            mPublishIcon.showUser(infoBean.user);

            // New params are built on every bind with end gravity; only the margins differ between
            // badge statuses.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            // With dp12 = 36px at 3x density, the in-review badge gets an 18px top margin and no
            // end margin, while the failed and adopted badges get 36px top and end margins.
            int dp12 = ScreenUtils.dp2px(BaseApplication.app, 12);
            // Status 1 shows the in-review badge and hides tools. Status 2 shows no badge and
            // shows tools. Status 3 shows the failed badge and hides tools. Status 4 shows the
            // adopted badge and shows tools. Any other value shows no badge and hides tools.
            if (infoBean.status == 1) {
                //待审核
                params.setMargins(0, dp12 / 2, 0, 0);
                mStatusView.setLayoutParams(params);
                mStatusView.setBackgroundResource(R.drawable.adopt_in_review_icon);
                mStatusView.setVisibility(View.VISIBLE);
                setCommentLayoutVisible(infoBean, View.GONE);
            } else if (infoBean.status == 2) {
                mStatusView.setVisibility(View.GONE);
                setCommentLayoutVisible(infoBean, View.VISIBLE);
            } else if (infoBean.status == 3) {
                //审核失败
                params.setMargins(0, dp12, dp12, 0);
                mStatusView.setLayoutParams(params);
                mStatusView.setBackgroundResource(R.drawable.adopt_in_review_fail);
                mStatusView.setVisibility(View.VISIBLE);
                setCommentLayoutVisible(infoBean, View.GONE);
            } else if (infoBean.status == 4) {
                //已领养
                params.setMargins(0, dp12, dp12, 0);
                mStatusView.setLayoutParams(params);
                mStatusView.setBackgroundResource(R.drawable.adopted_status_icon);
                mStatusView.setVisibility(View.VISIBLE);
                setCommentLayoutVisible(infoBean, View.VISIBLE);
            } else {
                mStatusView.setVisibility(View.GONE);
                setCommentLayoutVisible(infoBean, View.GONE);
            }
        }
    }

    /**
     * The creation time appears in exactly one label. With visibility VISIBLE, mTimeView gets the
     * time and mTimeView2 is hidden. With any other value (GONE is what bindView passes),
     * mTimeView2 gets the time and is shown.
     */
    private void setCommentLayoutVisible(AdoptDetailBean infoBean, int visibility) {
        mToolsLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            mTimeView2.setVisibility(View.GONE);
            mTimeView.setText(PetTimeUtils.timeFormat(infoBean.createTime));
        } else {
            mTimeView2.setText(PetTimeUtils.timeFormat(infoBean.createTime));
            mTimeView2.setVisibility(View.VISIBLE);
        }
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        mOnViewClickListener = onViewClickListener;
    }

    /**
     * Callbacks for the host screen; the collect, comment, share and publisher-avatar taps wired
     * in initView are dispatched here.
     */
    public interface OnViewClickListener {
        void onClickPet();
        void onClickPublishUser();
        void onCollect();
        void onComment();
        void onShare();
    }
}

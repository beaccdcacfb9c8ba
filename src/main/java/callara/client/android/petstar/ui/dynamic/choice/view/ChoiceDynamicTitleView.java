/*
 * Builds the header of a feed card: author name, location, avatar, a follow-state badge, optional
 * pet info and optional post text. initView inflates the layout and caches its children. setUp
 * fills them from a DynamicBean and routes every clickable child through one shared listener. That
 * listener maps the clicked view's id to a callback on the OnShareTitleViewListener given to
 * setShareTitleClickListener. refreshShareAttentionData can be called alone to update only the
 * badge. Topic titles in moment text are clickable spans that report to the same listener.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class ChoiceDynamicTitleView extends RelativeLayout {

    private View mRootView;
    private TextView mLocationView;
    private TextView mNameView;
    private UserAvatarView mUserIconView;
    private CornersTextView mAttentionView;
    private View mPetLayout;
    private FrescoImageView mPetIconView;
    private TextView mPetNameView;
    private TextView mPetTypeView;
    private TextView mShareContentView;

    private OnShareTitleViewListener mListener;

    public ChoiceDynamicTitleView(Context context) {
        super(context);

        // In the layout editor preview initView is skipped, so the child view fields stay null and
        // setUp cannot be used there.
        if(!isInEditMode()) {
            initView();
        }
    }

    public ChoiceDynamicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            initView();
        }
    }

    public ChoiceDynamicTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if(!isInEditMode()) {
            initView();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChoiceDynamicTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        if(!isInEditMode()) {
            initView();
        }
    }

    /**
     * The layout is inflated with this view as the parent and attached. Its children therefore
     * become children of this RelativeLayout, which lets the following findViewById calls resolve
     * them. The two LongToShortView items then get minimum short widths of 80dp and 56dp.
     */
    private void initView() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.choice_dynamic_title_bar_model, this);
        mRootView = findViewById(R.id.info_layout);
        mLocationView = (TextView) findViewById(R.id.location);
        mNameView = (TextView) findViewById(R.id.user_name);
        mUserIconView = (UserAvatarView) findViewById(R.id.user_icon);
        mAttentionView = (CornersTextView) findViewById(R.id.attention);
        mPetLayout = findViewById(R.id.pet_info_layout);
        mPetIconView = (FrescoImageView) findViewById(R.id.pet_icon);
        mPetNameView = (TextView) findViewById(R.id.pet_name);
        mPetTypeView = (TextView) findViewById(R.id.pet_type);
        mShareContentView = (TextView) findViewById(R.id.share_content);

        LongToShortView userItemView1 = (LongToShortView) findViewById(R.id.user_item_1);
        userItemView1.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 80));

        LongToShortView userItemView2 = (LongToShortView) findViewById(R.id.user_item_2);
        userItemView2.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 56));
    }

    /**
     * The listener may stay null; every click and topic callback checks it and ignores the event
     * then. It is read at click time, so it can be set before or after setUp.
     */
    public void setShareTitleClickListener(OnShareTitleViewListener listener) {
        mListener = listener;
    }

    /**
     * Post text is shown only when showDynamicContent is true and the content is non-empty;
     * otherwise the text view is hidden and its click listener removed. Pet info is shown only
     * when a pet exists and its id is not 0. Click listeners are attached again on every call,
     * which is harmless because it is always the same listener object.
     */
    public void setUp(final DynamicBean dynamicBean, boolean showDynamicContent) {

        if (showDynamicContent && !TextUtils.isEmpty(dynamicBean.getContent())) {
            setContent(mShareContentView, dynamicBean);
            mShareContentView.setVisibility(VISIBLE);
            mShareContentView.setOnClickListener(mOnClickListener);
        } else {
            mShareContentView.setVisibility(GONE);
            mShareContentView.setOnClickListener(null);
        }

        mNameView.setText(dynamicBean.getUser().getDisplayName());
        mNameView.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt",R.color.skin_choice_user_name_txt));
        if (UserController.getInstance().isSpecialUser(dynamicBean.getUser().uid)) {
            // For special users the location is blanked and its text color is left as it was.
            mLocationView.setText("");
        } else {
            mLocationView.setText(dynamicBean.getAddress());
            mLocationView.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt",R.color.skin_choice_share_location_txt));
        }

        mUserIconView.showUser(dynamicBean.getUser());
        refreshShareAttentionData(dynamicBean);

        if( dynamicBean.getPet() != null && dynamicBean.getPet().id != 0){
            mPetLayout.setVisibility(VISIBLE);
            mPetIconView.setImageURI(dynamicBean.getPet().getSmallIconUri());
            mPetNameView.setText(dynamicBean.getPet().name);
            mPetNameView.setVisibility(VISIBLE);
            // The sex drawable is set even when there is no breed. In that case the type view is
            // GONE, so the drawable is not visible.
            ViewUtils.setRightDrawable(mPetTypeView, dynamicBean.getPet().isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

            if(dynamicBean.getPet().breed != null) {
                mPetTypeView.setText(dynamicBean.getPet().breed.name);
                mPetTypeView.setTextColor(Helper.parseColor(dynamicBean.getPet().breed.color, 0));
                mPetTypeView.setVisibility(VISIBLE);
            }else{
                mPetTypeView.setVisibility(GONE);
            }
        }else{
            mPetLayout.setVisibility(GONE);
        }
        mRootView.setOnClickListener(mOnClickListener);
        mUserIconView.setOnClickListener(mOnClickListener);
        mLocationView.setOnClickListener(mOnClickListener);
        mNameView.setOnClickListener(mOnClickListener);
        mPetTypeView.setOnClickListener(mOnClickListener);
        mPetIconView.setOnClickListener(mOnClickListener);
        mPetNameView.setOnClickListener(mOnClickListener);
        mAttentionView.setOnClickListener(mOnClickListener);
    }

    /**
     * The cases are checked in order. On the user's own post, or a special user's post, the badge
     * is hidden. Otherwise special attention is checked before plain attention, so a bean with
     * both flags shows the friend or special-care label. With neither flag, the badge shows the
     * add-friend icon and the pet_text_300 label through setTextVi instead of setTextGrey. The
     * comparison reads the login account's uid, so a logged-in account is expected here.
     */
    public void refreshShareAttentionData(final DynamicBean dynamicBean) {
        boolean isMe = false;
        if (dynamicBean.getUser().uid == AccountManager.getInstance().getLoginAccount().getUid()) {
            isMe = true;
        }
        if (isMe || UserController.getInstance().isSpecialUser(dynamicBean.getUser().uid)) {
            mAttentionView.setVisibility(GONE);
        } else if (dynamicBean.isSpecialAttention()) {
            mAttentionView.setVisibility(VISIBLE);
            if (dynamicBean.getUser().isFriend()) {
                mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
            } else {
                mAttentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
            }
        } else if (dynamicBean.isAttention()) {
            mAttentionView.setVisibility(VISIBLE);
            // When plain attention is set, the author's own isAttention flag chooses between the
            // pet_text_346 label and the friend icon with the pet_text_301 label.
            if (dynamicBean.getUser().isAttention()) {
                mAttentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            } else {
                mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
            }
        } else {
            mAttentionView.setVisibility(VISIBLE);
            mAttentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
        }
    }

    /**
     * Branches on the bean's dynamicType field. A null bean gives empty text, and type 1 shows the
     * raw content. For type 2, each topic title is appended first as a clickable span, then the
     * moment content after StringUtils.filterSpace. No separator is added here, so topics "A" and
     * "B" with content "hi" become "A", "B", "hi" back to back. Any other type leaves the view's
     * earlier text unchanged.
     */
    private void setContent(TextView contentView, final DynamicBean bean) {
        if( bean == null ){
            contentView.setText("");
        }else if( bean.dynamicType == 1 ){
            contentView.setText(bean.getContent());
        }else if( bean.dynamicType == 2 ){
            MomentPostBean momentPostBean = bean.getMomentPostBean();
            SimplifySpanBuild spanBuild = new SimplifySpanBuild();
            if( momentPostBean.topics != null && !momentPostBean.topics.isEmpty() ){
                for(final TopicBean topicLinkBean : momentPostBean.topics ){
                    // Each span captures its own TopicBean through the final loop variable, so a
                    // click reports the topic that was tapped. The span uses the clickoverlay
                    // press background and the c4f7daf text color.
                    spanBuild.append(new SpecialTextUnit(topicLinkBean.title).setClickableUnit(new SpecialClickableUnit(contentView, new OnClickableSpanListener() {
                        @Override
                        public void onSafeClickNotFast(TextView textView, String s) {
                            if( mListener != null ){
                                mListener.onClickTopicLink(bean, topicLinkBean);
                            }
                        }
                    }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
                }
            }
            spanBuild.append(StringUtils.filterSpace(momentPostBean.content));
            contentView.setText(spanBuild.build());
        }
    }

    /**
     * The checks run in a fixed order: attention badge, then the pet views, then this view, the
     * root or the post text, then the avatar, location or name. Views are matched by id, so if two
     * of these views ever share an id, the earlier branch wins. The share-title branch also covers
     * this view's own id, but setUp never attaches the listener to this view itself.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            if (mListener != null) {
                if (view.getId() == mAttentionView.getId()) {
                    mListener.onClickAttention();
                } else if(mPetNameView.getId() == view.getId() || mPetIconView.getId() == view.getId() || mPetTypeView.getId() == view.getId()){
                    mListener.onClickPet();
                } else if (getId() == view.getId() || mRootView.getId() == view.getId() || mShareContentView.getId() == view.getId()) {
                    mListener.onClickShareTitle();
                } else if (mUserIconView.getId() == view.getId() || mLocationView.getId() == view.getId() || mNameView.getId() == view.getId()) {
                    mListener.onClickUser();
                }
            }
        }
    };

    /**
     * Passes straight to RelativeLayout, so touches reach the children as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Click callbacks the host supplies. onClickTopicLink receives both the bean being shown and
     * the tapped topic.
     */
    public interface OnShareTitleViewListener {
        void onClickShareTitle();
        void onClickUser();
        void onClickPet();
        void onClickAttention();
        void onClickTopicLink( DynamicBean bean, TopicBean topicBean);
    }
}
